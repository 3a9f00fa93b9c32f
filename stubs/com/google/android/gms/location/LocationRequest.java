// Stand-in for Google Play services location: how often fixes are wanted (the stand-in client
// always asks the network provider, whatever the priority).
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    private long interval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
