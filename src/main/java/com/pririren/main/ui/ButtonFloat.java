package com.pririren.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round button: an orange filled circle with its icon drawn in the centre.
 */
public class ButtonFloat extends ImageButton {

    private static final int CIRCLE_COLOR = 0xffff6801;

    private Paint circlePaint;

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(CIRCLE_COLOR);
        // The circle is drawn in onDraw, so the default button background is dropped.
        setBackgroundColor(Color.TRANSPARENT);
        setScaleType(ScaleType.CENTER);
    }

    /**
     * Sets the icon shown in the middle of the circle.
     */
    public void setDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        // The icon goes on top of the circle.
        super.onDraw(canvas);
    }
}
