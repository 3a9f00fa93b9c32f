// Stand-in for Google Play services maps: a camera position (no map is drawn, so its values
// are not kept).
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public static final class Builder {

        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public Builder bearing(float bearing) {
            return this;
        }

        public Builder tilt(float tilt) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}
