/*
 * Shows the current user's top posts in a pull-to-refresh list, with post and reply counts above
 * it, and loads them one page at a time from the "getmytopposts" remote call. The rows live in a
 * shared list from the ApplicationUtils singleton. This fragment clears that list on view creation
 * and swaps single entries after a comment, while a finished call only hands the list's current
 * contents to the adapter. pageCount and totalPages are shared by the refresh, scroll and error
 * paths and decide which page is asked for next. Tapping a row records its index and opens the
 * post details, whose result replaces that row.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pririren.main.ApplicationUtils;
import com.pririren.main.ConstantUtils;
import com.pririren.main.MyPostsActivity;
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

public class MyPostsFragment extends Fragment {

    private FeedListAdapter adapter;
    private PullToRefreshListView pullListView;
    private ListView feedLv;
    private ProgressBarIndeterminate progressBar;
    private String errorMsg = "";
    private TextView myPostsCountTxt, myReplyCountTxt;
    /**
     * pageCount is the last 1-based page asked for, and totalPages is the page count the server
     * last reported. totalPages starts at 1, so scrolling requests nothing until a first response
     * raises it: after the initial load a scroll makes pageCount 2, which is greater than 1.
     */
    private int pageCount = 1, totalPages = 1;
    /**
     * Adapter position of the last tapped row, kept so the post-details result can be written back
     * into the same list entry.
     */
    private int index = 0;

    public MyPostsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mypost, container, false);
        // Clearing the shared list before the adapter is built over it means each new view starts
        // empty, with no rows from a previous view shown before page 1 arrives.
        ApplicationUtils.getInstance().getTopPostList().clear();
        getUiComponents(v);
        // Reset because a retained instance keeps the old page counter; only this first load shows
        // the progress bar.
        pageCount = 1;
        myTopFeedAction(1, "no", true);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retained instance keeps totalPages and index across configuration changes, but
        // onCreateView still runs again, clearing the list and reloading from page 1.
        setRetainInstance(true);
    }

    private void getUiComponents(View rootView) {
        myPostsCountTxt = (TextView) rootView.findViewById(R.id.myPostsCountTx);
        myReplyCountTxt = (TextView) rootView.findViewById(R.id.myReplyCountTx);
        adapter = new FeedListAdapter(getActivity(), ApplicationUtils.getInstance().getTopPostList(), true);
        progressBar = (ProgressBarIndeterminate) rootView.findViewById(R.id.progressBarIndeterminate_);
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.topfeedsLv);
        //add listener to pull to refresh list view
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                try {
                    // A pull always restarts from page 1 and sends "yes" as the flag parameter,
                    // where the initial and scroll loads send "no".
                    pageCount = 1;
                    myTopFeedAction(pageCount, "yes", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // The counter moves on before any request, and back when a later page is not
                // loaded. For example, with totalPages 3, two scrolls load pages 2 and 3, and
                // further scrolls push it to 4 and beyond without a request until a refresh resets
                // it.
                pageCount = pageCount + 1;
                if (pageCount <= totalPages) {
                    myTopFeedAction(pageCount, "no", false);
                }
            }
        });

        //listeners
        RelativeLayout myPostsRel = (RelativeLayout) rootView.findViewById(R.id.myPostsRel);
        RelativeLayout myRepliesRel = (RelativeLayout) rootView.findViewById(R.id.myRepliesRel);
        //post
        myPostsRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationUtils.getInstance().produceAnimation(v);
                Intent intent = new Intent(getActivity(), MyPostsActivity.class);
                intent.putExtra("mTitle", "My Posts");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //my replies
        myRepliesRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyPostsActivity.class);
                intent.putExtra("mTitle", "My Replies");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


        //click on single item load post details
        feedLv = pullListView.getRefreshableView();
        feedLv.setAdapter(adapter);
        feedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The pull-to-refresh list puts its loading header at position 0, so tapping list
                // position 3 means adapter item 2; the same offset picks the item that is sent.
                index = position - 1;
                Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
                // The post travels as Gson JSON under "myObject", and REQUEST_CODE_ADDCOMMENT is
                // the code that onActivityResult matches to take the edited post back.
                intent.putExtra("myObject", new Gson().toJson(adapter.getItem(position - 1)));
                getActivity().startActivityForResult(intent, ConstantUtils.REQUEST_CODE_ADDCOMMENT);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A new post reloads from page 1 with the "yes" flag, the same as a pull.
            case ConstantUtils.REQUEST_CODE_ADDPOST:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        pageCount = 1;
                        myTopFeedAction(pageCount, "yes", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case ConstantUtils.REQUEST_CODE_ADDCOMMENT:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String jsonMyObject = data.getStringExtra("mAroundWraper");
                        AroundFeedWrapper arndWrap = new Gson().fromJson(jsonMyObject, AroundFeedWrapper.class);
                        // Overwrites the entry at the stored index with the wrapper returned under
                        // "mAroundWraper", so the row shows the post as the details screen left
                        // it, then hands the list to the adapter again.
                        ApplicationUtils.getInstance().getTopPostList().set(index, arndWrap);
                        ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getTopPostList();
                        adapter.notifyMe(arr);
                    }
                }
                break;
        }
    }

    //load a page of the user's top posts
    private void myTopFeedAction(final int page, String isPulled, final boolean showProgress) {
        if (!ConstantUtils.cd.isConnectingToInternet()) {
            ApplicationUtils.ShowMassage(getActivity(), getString(R.string.error_internet));
            // With no connection the counter is rolled back so the page can be asked for again: a
            // failed page 3 leaves pageCount at 2, so the next scroll retries 3, and page 1 never
            // goes below 1.
            pageCount = Math.max(1, page - 1);
            try {
                pullListView.onRefreshComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Every parameter is sent as a string: user id, the "yes"/"no" flag and the 1-based
            // page.
            String[] params = new String[]{"" + ApplicationUtils.myUserId(), "" + isPulled, "" + page};
            if (showProgress)
                progressBar.setVisibility(View.VISIBLE);
            new CommonTask("getmytopposts", params, new CompleteListener() {

                @Override
                public void onRemoteErrorOccur(Object error) {
                    Log.d("", "myTopPosts failure");
                    progressBar.setVisibility(View.GONE);
                    try {
                        pullListView.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rolled back as in the offline path; this and hiding both indicators happen
                    // before the isAdded check, so paging state stays consistent even when no
                    // message can be shown.
                    pageCount = Math.max(1, page - 1);
                    // A fragment that has left its activity has nowhere to show the message.
                    if (!isAdded()) {
                        return;
                    }
                    ErrorObj msg = (ErrorObj) error;
                    // A "User_blocked" message, in any letter case, also opens the block dialog;
                    // the generic failure message is shown in both cases.
                    if (msg.getMessage().equalsIgnoreCase("User_blocked")) {
                        ApplicationUtils.blockDialog(getActivity());
                    }
                    errorMsg = getResources().getString(R.string.req_failed);
                    ApplicationUtils.ShowMassage(getActivity(), errorMsg);
                }

                @Override
                public void onRemoteCallComplete(Object result) {
                    progressBar.setVisibility(View.GONE);
                    Log.d("", "myTopPosts successfully");
                    AroundFeedMainWrapper feedWrapperMain = (AroundFeedMainWrapper) result;
                    // The counts arrive as strings and are set as text directly.
                    myPostsCountTxt.setText(feedWrapperMain.my_post_count);
                    myReplyCountTxt.setText(feedWrapperMain.my_replies_count);
                    // An empty total_pages keeps the previous totalPages, and a non-numeric value
                    // throws here, outside the try below.
                    if (!TextUtils.isEmpty(feedWrapperMain.total_pages))
                        totalPages = Integer.parseInt(feedWrapperMain.total_pages);
                    try {
                        pullListView.onRefreshComplete();
                        ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getTopPostList();
                        adapter.notifyMe(arr);
                        // A list that is still empty after a load shows the "not available" snack
                        // bar.
                        if (arr.size() <= 0)
                            showSnack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, getActivity()).execute();
        }
    }

    private void showSnack() {
        try {
            // The OK action has an empty handler, so it runs nothing of its own.
            new SnackBar(getActivity(), "Top posts not available!", "OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
