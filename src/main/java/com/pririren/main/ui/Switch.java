package com.pririren.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An on/off switch whose listener hears only the changes the user makes (a click or a drag of the
 * thumb), never those made with setChecked from code.
 */
public class Switch extends android.widget.Switch {

    public interface OnCheckListener {
        void onCheck(boolean check);
    }

    private OnCheckListener onCheckListener;
    // True while a click or touch is being handled, so a change then comes from the user.
    private boolean byUser;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOncheckListener(OnCheckListener listener) {
        this.onCheckListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && byUser && onCheckListener != null) {
            onCheckListener.onCheck(checked);
        }
    }

    @Override
    public boolean performClick() {
        boolean wasByUser = byUser;
        byUser = true;
        try {
            return super.performClick();
        } finally {
            byUser = wasByUser;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag of the thumb sets the new state here, without a click.
        boolean wasByUser = byUser;
        byUser = true;
        try {
            return super.onTouchEvent(event);
        } finally {
            byUser = wasByUser;
        }
    }
}
