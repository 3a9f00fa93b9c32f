package com.pririren.main;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost code run instead of Robolectric's stand-in for it. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The same for TabHost.TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
