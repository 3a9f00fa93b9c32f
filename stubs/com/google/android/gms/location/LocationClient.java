// Stand-in for Google Play services' location client: reaches no service and delivers no
// fixes (nothing in the app constructs one).
package com.google.android.gms.location;

public class LocationClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
    }
}
