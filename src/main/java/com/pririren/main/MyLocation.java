package com.pririren.main;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

/**
 * Asks every enabled provider for a fix and, after the given time, hands the best fix received
 * (else the newest last known one, else null) to the result.
 */
public class MyLocation {

	private LocationManager lm;
	private Location best;

	public void getLocation(Context context, final LocationResult result, long waitMillis) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final List<String> providers = lm.getProviders(true);
		for (String provider : providers) {
			lm.requestLocationUpdates(provider, 0, 0, listener);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lm.removeUpdates(listener);
				if (best == null) {
					for (String provider : providers) {
						Location last = lm.getLastKnownLocation(provider);
						if (last != null && (best == null || last.getTime() > best.getTime())) {
							best = last;
						}
					}
				}
				// The flag tells the caller that no provider was enabled.
				result.gotLocation(best, providers.isEmpty());
			}
		}, waitMillis);
	}

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (best == null || location.getAccuracy() <= best.getAccuracy()) {
				best = location;
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location, boolean show_dialog);
	}
}
