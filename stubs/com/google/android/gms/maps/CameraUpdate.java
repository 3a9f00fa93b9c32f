// Stand-in for Google Play services maps: a camera move (nothing is drawn).
package com.google.android.gms.maps;

public final class CameraUpdate {
}
