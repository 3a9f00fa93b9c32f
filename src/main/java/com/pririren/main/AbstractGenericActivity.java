package com.pririren.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen.
 */
public abstract class AbstractGenericActivity extends FragmentActivity {

	public void switchActivity(Activity from, Class<?> to) {
		from.startActivity(new Intent(from, to));
	}
}
