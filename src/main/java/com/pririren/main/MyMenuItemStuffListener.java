package com.pririren.main;

import android.view.View;

/**
 * Click listener for a menu item's action view; it registers itself on that view.
 */
public abstract class MyMenuItemStuffListener implements View.OnClickListener {

	public MyMenuItemStuffListener(View view) {
		view.setOnClickListener(this);
	}
}
