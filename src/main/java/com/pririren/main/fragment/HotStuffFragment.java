/*
 * Shows hot posts page by page in a pull-to-refresh list, fetched by the remote call "gethotstuff"
 * with the stored location, page, pulled flag and user id. Rows come from the hot-stuff list held
 * by ApplicationUtils, which the adapter is built on and is handed again after each successful
 * call. Loading starts in onCreateView: the list is cleared, the views are bound and page 1 is
 * loaded. After that, pull-to-refresh restarts at page 1 and each scroll-end asks for the next
 * page up to totalPages. A tapped post opens for a result, and a returned post replaces it at the
 * remembered index.
 */
package com.pririren.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.pririren.main.ApplicationUtils;
import com.pririren.main.ConstantUtils;
import com.pririren.main.PostDetailsActivity;
import com.pririren.main.R;
import com.pririren.main.adapter.FeedListAdapter;
import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.task.ErrorObj;
import com.pririren.main.ui.ProgressBarIndeterminate;
import com.pririren.main.ui.SnackBar;
import com.pririren.main.wrapper.AroundFeedMainWrapper;
import com.pririren.main.wrapper.AroundFeedWrapper;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class HotStuffFragment extends Fragment {

    private PullToRefreshListView pullListView;
    private FeedListAdapter adapter;
    private ListView feedLv;
    private ProgressBarIndeterminate progressBar;
    private String errorMsg = "";
    /**
     * pageCount is the last page asked for and totalPages the count from the last reply; starting
     * both at 1 means no second page is asked for before a reply.
     */
    private int pageCount = 1;
    private int totalPages = 1;
    /**
     * Adapter index of the post last opened, where onActivityResult puts the edited post back.
     */
    private int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aroundyou, container, false);
        // Because this runs on each view creation, a retained instance whose view is rebuilt also
        // empties the shared list and reloads page 1 with the progress bar.
        ApplicationUtils.getInstance().getHSList().clear();
        getUiComponents(v);

        pageCount = 1;
        feedAction(1, "no", true);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the instance across configuration changes; the view and the load are still redone
        // in onCreateView.
        setRetainInstance(true);
    }

    private void getUiComponents(View v) {
        adapter = new FeedListAdapter(getActivity(), ApplicationUtils.getInstance().getHSList(), true);
        pullListView = (PullToRefreshListView) v.findViewById(R.id.feedsLv);
        progressBar = (ProgressBarIndeterminate) v.findViewById(R.id.progressBarIndeterminate);

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                try {
                    // Refresh restarts from page 1, sent as pulled ("yes") without the progress
                    // bar.
                    pageCount = 1;
                    feedAction(pageCount, "yes", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Raised before the check: with totalPages 2, reaching the end at page 2 sets it
                // to 3 and sends nothing, and each later scroll-end raises it further until a
                // refresh sets it back to 1.
                pageCount++;
                if(pageCount <= totalPages) {
                    feedAction(pageCount, "no", false);
                }
            }
        });

        feedLv = pullListView.getRefreshableView();
        feedLv.setAdapter(adapter);
        feedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter indices, so position 1 opens item 0; no
                // index extra is sent with the post.
                index = (position - 1);
                Intent postDetails = new Intent(getActivity(), PostDetailsActivity.class);
                postDetails.putExtra("myObject", new Gson().toJson(adapter.getItem(position - 1)));
                getActivity().startActivityForResult(postDetails, ConstantUtils.REQUEST_CODE_ADDCOMMENT);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * isPulled is "yes" for refreshes and "no" for the first load and further pages; showProgress
     * only shows the bar, which both callbacks hide.
     */
    private void feedAction(final int pageNumber, String isPulled, boolean showProgress) {
        if (!ConstantUtils.cd.isConnectingToInternet()) {
            ApplicationUtils.ShowMassage(getActivity(), getString(R.string.error_internet));
            // A later page not loaded is asked for again at the list's next end.
            pageCount = Math.max(1, pageNumber - 1);
            try {
                // Example: page 4 offline sets pageCount to 3, so the next scroll-end tries page 4
                // again; the pull view's refresh state is ended either way.
                pullListView.onRefreshComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no stored location, 0, 0 is sent and no message is shown.
            double lat = 0, lng = 0;
            LatLng latln = ApplicationUtils.getInstance().getLatLng();
            if (latln != null) {
                lat = latln.latitude;
                lng = latln.longitude;
            }

            // Positional string parameters: latitude, longitude, page, pulled flag, user id.
            String[] params = {
                    "" + lat, "" + lng, "" + pageNumber, "" + isPulled,
                    "" + ApplicationUtils.myUserId()
            };
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
            CommonTask task = new CommonTask("gethotstuff", params, new CompleteListener() {
                @Override
                public void onRemoteErrorOccur(Object error) {
                    Log.d("", "hot stuff failure");
                    progressBar.setVisibility(View.GONE);
                    try {
                        pullListView.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same rollback as offline, so the failed page is retried at the next
                    // scroll-end.
                    pageCount = Math.max(1, pageNumber - 1);
                    // A fragment that has left its activity has nowhere to show the message.
                    if (!isAdded()) {
                        return;
                    }
                    // The generic failure text is shown whatever the message; a "User_blocked"
                    // message, matched without regard to case, opens the block dialog before it.
                    ErrorObj msg = (ErrorObj) error;
                    if (msg.getMessage().equalsIgnoreCase("User_blocked")) {
                        ApplicationUtils.blockDialog(getActivity());
                    }
                    errorMsg = getResources().getString(R.string.req_failed);
                    ApplicationUtils.ShowMassage(getActivity(), errorMsg);
                }

                @Override
                public void onRemoteCallComplete(Object result) {
                    progressBar.setVisibility(View.GONE);
                    Log.d("", "hot stuff successfully");
                    AroundFeedMainWrapper feedWrapperMain = (AroundFeedMainWrapper) result;
                    // An empty total_pages leaves the previous count in place.
                    if(!TextUtils.isEmpty(feedWrapperMain.total_pages)) {
                        totalPages = Integer.parseInt(feedWrapperMain.total_pages);
                    }
                    try {
                        pullListView.onRefreshComplete();

                        // The adapter is handed the shared list again; an empty list brings up the
                        // snack bar.
                        ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getHSList();
                        adapter.notifyMe(arr);
                        if (arr.size() <= 0) {
                            showSnack();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, getActivity());
            task.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only edits from the details screen are handled, and only with RESULT_OK and a data
        // intent.
        switch (requestCode) {
            case ConstantUtils.REQUEST_CODE_ADDCOMMENT: {
                if (resultCode == Activity.RESULT_OK) {
                    if(null != data) {
                        // The returned post, JSON under "mAroundWraper", replaces the entry at
                        // index.
                        String jsonMyObject = data.getStringExtra("mAroundWraper");
                        Gson gson = new Gson();
                        AroundFeedWrapper arndWrap = gson.fromJson(jsonMyObject, AroundFeedWrapper.class);
                        ApplicationUtils.getInstance().getHSList().set(index, arndWrap);

                        ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getHSList();
                        adapter.notifyMe(arr);
                    }
                }
            }
            break;
        }
    }

    private void showSnack() {
        try {
            // The OK handler is empty; exceptions from building or showing the bar are printed and
            // ignored.
            new SnackBar(getActivity(), "Posts are not available yet!", "OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
