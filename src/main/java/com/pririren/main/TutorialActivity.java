/*
 * Runs the first-run tutorial. It sets up GCM registration, then shows three images in a ViewPager
 * tied to a circle indicator. The index field tracks the selected page so the arrow button can
 * step forward. The last page, position 2, swaps the arrow and skip link for the done and close
 * buttons. Skip, done, close and the back key all open the main screen and finish this activity.
 */
package com.pririren.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.pririren.main.adapter.TutorialAdapter;
import com.pririren.main.ui.CirclePageIndicator;

/**
 * This activity is starting with the 1st time install
 * 
 */

public class TutorialActivity extends AbstractGenericActivity{

	private TextView skip;
	/**
	 * Written by the page-change listener and read by the arrow button to pick the next page.
	 */
	private int index = 0;
	private ImageButton doneTx;
	
	@Override
	protected void onCreate(Bundle bundle) {
		
		// Has to precede setContentView, which happens later inside getUiComponents.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		GCMSetup();
		getUiComponents();
		ApplicationUtils.getInstance().setContext(TutorialActivity.this);
	}

	/**
	 * Sets the content view first because every findViewById below depends on it.
	 */
	private void getUiComponents() {
		
		setContentView(R.layout.activity_tutorial);
		
		ImageButton arrow = (ImageButton)findViewById(R.id.arrowIb);
		final ImageButton close = (ImageButton)findViewById(R.id.closeIb);
		skip = (TextView)findViewById(R.id.skipTxt);
		doneTx=(ImageButton)findViewById(R.id.arrowIbTX);
		
		Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/OpenSans-Regular.ttf");
		skip.setTypeface(tf);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationUtils.getInstance().produceAnimation(v);
				intentToNext();
			}
		});
		
		doneTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationUtils.getInstance().produceAnimation(v);
				intentToNext();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationUtils.getInstance().produceAnimation(v);
				intentToNext();
			}
		});
		
		float density = getResources().getDisplayMetrics().density;
		// Three pages at positions 0 to 2; the position==2 check in the page listener relies on
		// this length.
		int[] resourceArr={R.drawable.bulletin_board,R.drawable.vote_up,R.drawable.get_started};
		final ViewPager mPager=(ViewPager)findViewById(R.id.pager);
		TutorialAdapter pagerAdapter=new TutorialAdapter(this, resourceArr);
		mPager.setAdapter(pagerAdapter);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The radius is 4 dp converted to pixels, for example 8 px at density 2.0.
		mIndicator.setRadius(4 * density);
		mIndicator.setPageColor(getResources().getColor(android.R.color.white));
		mIndicator.setFillColor(getResources().getColor(R.color.indicator_filled));
		mIndicator.setStrokeWidth(0);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Log.i("service detail", "page selected "+position);
				index = position;
				// On page 2 the arrow and skip are hidden and done and close appear. On pages 0
				// and 1 the reverse holds, and skip's text is reset.
				if(position==2){
					arrow.setVisibility(View.INVISIBLE);
					
					doneTx.setVisibility(View.VISIBLE);
					close.setVisibility(View.VISIBLE);
					skip.setVisibility(View.INVISIBLE);
				}
				else{
					doneTx.setVisibility(View.GONE);
					close.setVisibility(View.GONE);
					skip.setVisibility(View.VISIBLE);
					skip.setText("skip");
					arrow.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});

		arrow.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View arg0) {
				
				// The arrow is hidden on the last page, so it only moves from page 0 to 1 or from
				// 1 to 2.
				mPager.setCurrentItem(index+1);		
			}
		});
		
	}

	private void intentToNext() {
		switchActivity(TutorialActivity.this,MainActivity.class);
		finish();
	}
	
	// creates a registration id for GCM and saves it to preference
		private void GCMSetup() {

			// Make sure the device and manifest are properly set up
			GCMRegistrar.checkDevice(TutorialActivity.this);
			// The current registration id is saved even when it is empty.
			GCMRegistrar.checkManifest(TutorialActivity.this);
			String regId = GCMRegistrar.getRegistrationId(this);
			String DeviceId = regId;
			System.out.println("The register id is >>>>" + DeviceId);

			ApplicationUtils.saveDeviceId(DeviceId);
			
			 // first time 
				if (regId.equalsIgnoreCase("")) {

					// An empty id means the device is not yet registered, so registration is
					// requested; GCM delivers the new id asynchronously, not through this call.
					GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
						
				}
		}

	/**
	 * Back leads forward to the main screen instead of leaving the app.
	 */
	@Override
	public void onBackPressed() {
		intentToNext();
	}

}
