package com.pririren.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A thin horizontal progress bar that always runs indeterminate.
 */
public class ProgressBarIndeterminate extends ProgressBar {

    public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
