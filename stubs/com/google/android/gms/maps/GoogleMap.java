// Stand-in for Google Play services maps: no map is drawn; it records the markers added and
// tells its SupportMapFragment, whose view lists their titles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable onMarkersChanged;

    GoogleMap(Runnable onMarkersChanged) {
        this.onMarkersChanged = onMarkersChanged;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        onMarkersChanged.run();
        return marker;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void animateCamera(CameraUpdate update) {
    }
}
