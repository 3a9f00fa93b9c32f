package com.pririren.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pririren.main.ApplicationUtils;

/**
 * Shows how long ago its reference time was.
 */
public class RelativeTimeTextView extends TextView {

	public RelativeTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReferenceTime(long referenceTime) {
		setText(ApplicationUtils.getInstance().getTimeAgo(referenceTime, getContext()));
	}
}
