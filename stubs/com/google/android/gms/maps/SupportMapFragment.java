// Stand-in for Google Play services' map fragment: no map is drawn and no Google service is
// reached. Its view is a light box listing the titles of the markers added, one per line.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            showMarkers();
        }
    });
    private TextView box;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /** The map once the fragment's view exists, else null. */
    public final GoogleMap getMap() {
        return getView() == null ? null : map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        box = new TextView(inflater.getContext());
        box.setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE4));
        box.setTextColor(Color.DKGRAY);
        int pad = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showMarkers();
        return box;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        box = null;
    }

    private void showMarkers() {
        if (box == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Marker marker : map.markers) {
            if (marker.getTitle() != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(marker.getTitle());
            }
        }
        box.setText(text);
    }
}
