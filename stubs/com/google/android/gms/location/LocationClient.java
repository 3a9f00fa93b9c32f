// Stand-in for Google Play services' location client: no Google service is reached. It connects
// at once and hands requests for updates on to the platform's LocationManager (network provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Relays network-provider fixes to one listener; unlike Google's client, the failure listener is
 * never called and each new request replaces the previous listener.
 */
public class LocationClient {

    private final LocationManager manager;
    private final GoogleApiClient.ConnectionCallbacks callbacks;
    private android.location.LocationListener relay;

    public LocationClient(Context context, GoogleApiClient.ConnectionCallbacks callbacks,
                          GoogleApiClient.OnConnectionFailedListener failedListener) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        callbacks.onConnected(null);
    }

    public void disconnect() {
        if (relay != null) {
            manager.removeUpdates(relay);
            relay = null;
        }
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        disconnect();
        relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0,
                relay, Looper.getMainLooper());
    }
}
