/*
 * Splash screen that starts a location lookup and crash reporting, then after 3000 ms opens the
 * tutorial on the first run or the main screen otherwise, and finishes. Any location found is
 * stored in ApplicationUtils, where postComment later reads it.
 */
package com.pririren.main;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.crittercism.app.Crittercism;
import com.google.android.gms.maps.model.LatLng;

/**
 * Initial activity (splash screen)
 *
 */

public class SplashActivity extends AbstractGenericActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// local  location
		MyLocation loc = new MyLocation();
		loc.getLocation(this, locationResult,500L);
		
		
		
		// crash reporting
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		
		Handler handler=new Handler();
		Runnable r=new Runnable() {
			
			@Override
			public void run() {
				// OPEN THE TUTORIAL JUST FIRST TIME	
				if(ApplicationUtils.isFirstTime())
					switchActivity(SplashActivity.this,TutorialActivity.class);
				else
				switchActivity(SplashActivity.this,MainActivity.class);
				// Finishing here keeps the splash out of the back stack.
				finish();
				}
		};
		handler.postDelayed(r, 3000);
		ApplicationUtils.getInstance().setContext(SplashActivity.this);

	}
	
	  MyLocation.LocationResult locationResult= new MyLocation.LocationResult() {
			
			@Override
			public void gotLocation(Location location,boolean show_dialog) {
				// A null location is logged, and any stored LatLng is left unchanged.
				Log.e("Location", ""+location);
				if(location != null)
					ApplicationUtils.getInstance().setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
						
			}
		};
	

}
