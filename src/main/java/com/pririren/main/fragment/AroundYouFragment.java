/*
 * Shows nearby posts page by page in a pull-to-refresh list, fetched by the remote call
 * "getaroundpost" for the stored location. Rows come from the feed list held by ApplicationUtils,
 * which the adapter is built on and is handed again after each successful call. pageCount and
 * totalPages are shared by the first load, pull-to-refresh, the scroll-end handler and the task
 * callbacks. onResume gets location two ways: MyLocation stores a fix, and a LocationClient
 * requests updates once connected, reloads page 1 on the first usable fix and disconnects. A
 * tapped post opens in its details screen, and a returned post replaces it at the remembered
 * index.
 */
package com.pririren.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.pririren.main.ApplicationUtils;
import com.pririren.main.ConstantUtils;
import com.pririren.main.MyLocation;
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

public class AroundYouFragment extends Fragment implements LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationButtonClickListener {

    private PullToRefreshListView pullListView;
    private FeedListAdapter       adapter;
    private ListView              feedLv;
    private ProgressBarIndeterminate progressBar;
    private String errorMsg  = "";
    /**
     * pageCount is the last page asked for and totalPages the count from the last successful
     * reply; both start at 1, so no second page is requested before a reply raises totalPages.
     */
    public  int    pageCount = 1;
    private int totalPages = 1;
    /**
     * Adapter index of the post last opened, where onActivityResult puts the edited post back.
     */
    private int    index     = 0;

    private LocationClient                mLocationClient;
    /**
     * Zero intervals ask for updates as often as they can be delivered, at low-power priority;
     * only the first usable one is acted on before the client disconnects.
     */
    public static final LocationRequest REQUEST     = LocationRequest.create().setInterval(0)
                                                                     .setFastestInterval(0)
                                                                     .setPriority(
                                                                             LocationRequest.PRIORITY_LOW_POWER);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aroundyou, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance survives configuration changes. This method still runs again, rebinds the
        // new views and reloads page 1, so paging starts again from there.
        setRetainInstance(true);
        // Cleared before the adapter is built on it, so no rows from an earlier showing remain;
        // page 1 is then loaded with the progress bar.
        ApplicationUtils.getInstance().getFeedList().clear();
        getUiComponents();

        pageCount = 1;
        feedAction(1, "no", true);
    }

    private void getUiComponents() {
        View v = getView();

        adapter = new FeedListAdapter(getActivity(), ApplicationUtils.getInstance().getFeedList(), true);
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
                    // Refresh always restarts from page 1, sent as pulled ("yes") and without the
                    // progress bar, since the pull view shows its own indicator.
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
                // pageCount is raised before the check, so past the last page it keeps climbing
                // with no request: with totalPages 3, reaching the end at page 3 sets it to 4 and
                // nothing loads until a refresh resets it to 1.
                pageCount++;
                if (pageCount <= totalPages) {
                    feedAction(pageCount, "no", false);
                }
            }
        });

        feedLv = pullListView.getRefreshableView();
        feedLv.setAdapter(adapter);
        feedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one more than the item's index in the adapter, so one is
                // taken off: position 3 opens item 2, and that index is kept for onActivityResult.
                index = (position - 1);
                Intent postDetails = new Intent(getActivity(), PostDetailsActivity.class);
                // The post goes to the details screen as Gson JSON along with its index, and the
                // activity starts it under REQUEST_CODE_ADDCOMMENT.
                postDetails.putExtra("myObject", new Gson().toJson(adapter.getItem(position - 1)));
                postDetails.putExtra("theindex", position - 1);
                getActivity().startActivityForResult(postDetails, ConstantUtils.REQUEST_CODE_ADDCOMMENT);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

    }

    /**
     * Requests one page; isPulled is "yes" for refreshes and location reloads and "no" for the
     * first load and further pages, and showProgress only shows the bar, which both callbacks
     * hide.
     */
    public void feedAction(final int page, String isPulled, boolean showProgress) {
        if (!ConstantUtils.cd.isConnectingToInternet()) {
            ApplicationUtils.ShowMassage(getActivity(), getString(R.string.error_internet));
            // A later page not loaded is asked for again at the list's next end.
            pageCount = Math.max(1, page - 1);
            try {
                // Example: page 3 offline sets pageCount to 2, so the next scroll-end raises it to
                // 3 and tries again; page 1 leaves it at 1. The pull view's refresh state is ended
                // so it stops spinning.
                pullListView.onRefreshComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a stored location the request still goes out with 0, 0 after the message is
            // shown.
            double lat = 0, lng = 0;
            LatLng latln = ApplicationUtils.getInstance().getLatLng();
            if (latln != null) {
                lat = latln.latitude;
                lng = latln.longitude;
            } else {
                ApplicationUtils.ShowMassage(getActivity(), "Location not refreshed yet!");
            }
            // Parameters are positional strings: latitude, longitude, page, pulled flag, user id.
            String[] params = {
                    "" + lat, "" + lng, "" + page, "" + isPulled,
                    "" + ApplicationUtils.myUserId()
            };
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
            CommonTask task = new CommonTask("getaroundpost", params, new CompleteListener() {
                @Override
                public void onRemoteErrorOccur(Object error) {
                    Log.d("", "feeds failure");
                    progressBar.setVisibility(View.GONE);
                    try {
                        if (pullListView != null) {
                            pullListView.onRefreshComplete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pageCount = Math.max(1, page - 1);
                    // A fragment that has left its activity has nowhere to show the message.
                    if (!isAdded()) {
                        return;
                    }

                    // The generic failure text is shown whatever the message; a "User_blocked"
                    // message, matched without regard to case, also opens the block dialog first.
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
                    Log.d("", "feed successfully");
                    AroundFeedMainWrapper feedWrapperMain = (AroundFeedMainWrapper) result;
                    // An empty total_pages keeps the previous count, so the paging limit stays as
                    // it was.
                    if (!TextUtils.isEmpty(feedWrapperMain.total_pages)) {
                        totalPages = Integer.parseInt(feedWrapperMain.total_pages);
                    }
                    try {
                        pullListView.onRefreshComplete();

                        // The adapter is handed the shared list again after the call; an empty
                        // list means no posts and brings up the snack bar.
                        ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getFeedList();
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
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            Log.e("AroundFragment", "Location Disconnected");
            mLocationClient.disconnect();
            mLocationClient = null;
        }
    }

    /**
     * Fix from MyLocation; a null location leaves the stored one unchanged, and showDialog is not
     * used.
     */
    MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location, boolean showDialog) {
            Log.e("Location", "" + location);
            if (location != null) {
                ApplicationUtils.getInstance().setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MyLocation myLocation = new MyLocation();
        myLocation.getLocation(getActivity(), locationResult, 0);

        // Once connected, the client asks for updates; a usable fix reloads the feed.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getActivity(), this, this);
        }
        mLocationClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A 0, 0 fix is ignored.
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {

        } else {
            try {
                System.out.println("location updated>>>" + location.getLatitude() + ">>>>" + location.getLongitude());
                // The fix is stored for feedAction, page 1 is reloaded as pulled, then the client
                // disconnects, so each connection reloads the feed once; the inner try lets the
                // disconnect run even if the reload throws.
                ApplicationUtils.getInstance().setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                try {
                    pageCount = 1;
                    feedAction(pageCount, "yes", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLocationClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false leaves the map's default my-location behaviour in place.
        return false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates start only once the connection is up, and they arrive in onLocationChanged.
        mLocationClient.requestLocationUpdates(REQUEST, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results change the list only with RESULT_OK: an added post reloads page 1, and an edited
        // post is swapped in place.
        switch (requestCode) {
            case ConstantUtils.REQUEST_CODE_ADDPOST: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        pageCount = 1;
                        feedAction(pageCount, "yes", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case ConstantUtils.REQUEST_CODE_ADDCOMMENT: {
                if (resultCode == Activity.RESULT_OK) {
                    if(null != data) {
                        // The details screen returns the post as JSON under "mAroundWraper"; it
                        // replaces the entry at index, the position saved when the post was
                        // opened.
                        String jsonMyObject = data.getStringExtra("mAroundWraper");
                        Gson gson = new Gson();
                        AroundFeedWrapper arndWrap = gson.fromJson(jsonMyObject, AroundFeedWrapper.class);
                        ApplicationUtils.getInstance().getFeedList().set(index, arndWrap);

                        ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getFeedList();
                        adapter.notifyMe(arr);
                    }
                }
            }
            break;
        }
    }

    private void showSnack() {
        try {
            // The OK handler is empty; any exception from building or showing the bar is printed
            // and ignored.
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
