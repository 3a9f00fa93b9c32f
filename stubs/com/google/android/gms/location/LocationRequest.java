// Stand-in for Google Play services location: how often and how precisely fixes are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    private long interval;
    private long fastestInterval;
    private int priority;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
