// Stand-in for the pull-to-refresh library's list: a ListView whose one header row is the
// pull header (so list position = adapter index + 1); each time the last row comes into view,
// or the list changes length while it is in view, onLastItemVisible is called.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /** List length the last-item event last fired for, or -1 once the last row left the view. */
    private int lastNotifiedCount = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                ListView lv = (ListView) view;
                int rows = totalItemCount - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    lastNotifiedCount = -1;
                } else if (rows > 0 && visibleItemCount > 0 && totalItemCount != lastNotifiedCount) {
                    lastNotifiedCount = totalItemCount;
                    if (onLastItemVisibleListener != null) {
                        onLastItemVisibleListener.onLastItemVisible();
                    }
                }
            }
        });
        return list;
    }

    @Override
    protected void addHeader(View header) {
        getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
