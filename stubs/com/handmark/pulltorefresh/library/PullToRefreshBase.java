// Stand-in for the pull-to-refresh library: a vertical container around a refreshable view.
// Dragging down while that view is at its top and letting go past a threshold calls
// onRefresh; a header text shows the state until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Intercepts touches to show a text-only pull header; unlike the library, it pulls only from the
 * top, with no indicator images or animation, and the header hides at once instead of scrolling
 * back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** What getLoadingLayoutProxy hands out: sets the second line of the header. */
    public class LoadingLayoutProxy {
        /**
         * Unlike the library's proxy, only the last-updated label can be set here.
         */
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
            updateHeaderText();
        }
    }

    private static final String PULL = "Pull to refresh";
    private static final String RELEASE = "Release to refresh";
    private static final String REFRESHING = "Refreshing\u2026";

    private final T refreshableView;
    /** Holds the header text; with the text gone it takes no height. */
    protected final LinearLayout headerBox;
    private final TextView headerText;
    private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
    private final float threshold;
    private final int touchSlop;

    private OnRefreshListener<T> onRefreshListener;
    protected OnLastItemVisibleListener onLastItemVisibleListener;
    private CharSequence lastUpdatedLabel;
    private String stateText = PULL;
    private boolean refreshing;
    private boolean pulling;
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        threshold = 60 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerText = new TextView(context);
        headerText.setGravity(android.view.Gravity.CENTER);
        int pad = (int) (12 * density);
        headerText.setPadding(0, pad, 0, pad);
        headerText.setVisibility(GONE);
        headerBox = new LinearLayout(context);
        headerBox.setOrientation(VERTICAL);
        headerBox.addView(headerText, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateHeaderText();

        refreshableView = createRefreshableView(context, attrs);
        addHeader(headerBox);
        addView(refreshableView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Places the header box (e.g. as the list's header row). */
    protected abstract void addHeader(View header);

    /** True when the refreshable view shows its very top. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return proxy;
    }

    /**
     * The header is hidden at once, where the library scrolls it back smoothly.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        stateText = PULL;
        updateHeaderText();
        headerText.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = y;
                pulling = false;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    if (refreshing || !isReadyForPull()) {
                        startY = y;
                    } else if (y - startY > touchSlop) {
                        pulling = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pulling) {
                    showPull(Math.max(0, y - startY));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && y - startY >= threshold) {
                        startRefresh();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showPull(float distance) {
        // Only the header text changes here, where the library's header also animates an indicator
        // image.
        stateText = distance >= threshold ? RELEASE : PULL;
        updateHeaderText();
        headerText.setVisibility(VISIBLE);
        int pad = headerText.getPaddingBottom();
        headerText.setPadding(0, pad + (int) (distance / 2), 0, pad);
    }

    private void startRefresh() {
        refreshing = true;
        stateText = REFRESHING;
        updateHeaderText();
        int pad = headerText.getPaddingBottom();
        headerText.setPadding(0, pad, 0, pad);
        headerText.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void updateHeaderText() {
        headerText.setText(lastUpdatedLabel == null || lastUpdatedLabel.length() == 0
                ? stateText : stateText + "\n" + lastUpdatedLabel);
    }
}
