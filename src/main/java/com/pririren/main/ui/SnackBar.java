package com.pririren.main.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message bar with one button, shown at the bottom of the activity's content. The button calls
 * the given listener and closes the bar; the bar also closes by itself after a few seconds.
 */
public class SnackBar {

    private static final long SHOW_TIME = 3500;

    private Activity activity;
    private String text;
    private String buttonText;
    private View.OnClickListener onClick;

    private View bar;
    private Handler handler = new Handler();
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SnackBar(Activity activity, String text, String buttonText,
            View.OnClickListener onClick) {
        this.activity = activity;
        this.text = text;
        this.buttonText = buttonText;
        this.onClick = onClick;
    }

    /**
     * Adds the bar to the bottom of the activity's content view and starts the close timer.
     */
    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xff323232);
        layout.setPadding(2 * padding, padding, padding, padding);
        // Touches on the bar must not reach the views behind it.
        layout.setClickable(true);

        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        message.setTextSize(16);
        layout.addView(message, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button button = new Button(activity);
        button.setText(buttonText);
        button.setTextColor(0xffff6801);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.onClick(v);
                }
                dismiss();
            }
        });
        layout.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        content.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        bar = layout;
        handler.postDelayed(dismissTask, SHOW_TIME);
    }

    private void dismiss() {
        handler.removeCallbacks(dismissTask);
        if (bar != null && bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        bar = null;
    }
}
