// Stand-in for the pull-to-refresh library's list: a ListView whose one header row is the
// pull header (so list position = adapter index + 1); reaching the last row calls
// onLastItemVisible once per list length.
package main.java.com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /** List length the last-item event last fired for; it fires again only for another one. */
    private int lastNotifiedCount;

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
                if (rows > 0 && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != lastNotifiedCount) {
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
