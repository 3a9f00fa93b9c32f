/*
 * Shows a map of nearby groups above a list of them, and lets the user search groups by a typed
 * key. The map comes from a child SupportMapFragment added in getUiComponents. loadMap then posts
 * a task that fetches the GoogleMap once that transaction has run, and setUpMap centres the map on
 * the stored location and starts the first nearby load. nearbyAction and searchAction both send
 * the user id to a remote call and feed the returned groups to an adapter built over a shared list
 * from ApplicationUtils; only the nearby result also places markers. Tapping a group row opens
 * MyPostsActivity for that group.
 */
package com.pririren.main.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.pririren.main.ApplicationUtils;
import com.pririren.main.ConstantUtils;
import com.pririren.main.MyPostsActivity;
import com.pririren.main.R;
import com.pririren.main.adapter.GroupListAdapter;
import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.task.ErrorObj;
import com.pririren.main.wrapper.HashTagWrapperMain;

public class SearchMapFragment extends Fragment {

    private GoogleMap mGoogleMap;
    private SupportMapFragment mMapFragment = null;
    private GroupListAdapter adapter;
    ListView groupLv;
    private String errorMsg = "";
    private EditText searchEt;
    private LinearLayout lnrMain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_map, container, false);
        getUiComponents(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nested in MyGroupsFragment's layout, where a fragment can't be retained.
    }

    private void getUiComponents(View rootView) {
        lnrMain = (LinearLayout) rootView.findViewById(R.id.lnrMain);
        // The empty listener makes the layout clickable, so taps on its background are consumed
        // here rather than reaching views behind it.
        lnrMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //find views
        searchEt = (EditText) rootView.findViewById(R.id.searchEt_);
        //refresh map
        ImageButton refreshBt = (ImageButton) rootView.findViewById(R.id.refreshIb);
        refreshBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationUtils.getInstance().produceAnimation(v);
                nearbyAction();
            }
        });
        adapter = new GroupListAdapter(getActivity(), ApplicationUtils.getInstance().getMyHashTagList());
        groupLv = (ListView) rootView.findViewById(R.id.groupList_);
        groupLv.setAdapter(adapter);
        groupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Rows whose is_like equals "0" open nothing; the others open MyPostsActivity with
                // the group id as the "mTitle" extra.
                if (!adapter.getItem(position).is_like.equalsIgnoreCase("0")) {
                    Intent intent = new Intent(getActivity(), MyPostsActivity.class);
                    intent.putExtra("mTitle", "" + adapter.getItem(position).group_id);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        // A new map fragment is made for every view, so each view gets its own map.
        mMapFragment = SupportMapFragment.newInstance();
        // A map kept from an earlier view belongs to an earlier map fragment.
        mGoogleMap = null;
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_container, mMapFragment);
        // commit() runs later on the main thread, so the map fragment isn't attached yet when
        // loadMap runs; the runnable posted there waits for it.
        fragmentTransaction.commit();

        loadMap();
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ApplicationUtils.hideSoftKeyboard(getActivity());
                    // search pressed
                    searchAction(searchEt.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private void loadMap() {
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());

            // From API 10 up, every StrictMode check is switched off for the calling thread, which
            // here is the main thread.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

            // Showing status
            if (status != ConnectionResult.SUCCESS) { // Google Play Services
                // are not available
                int requestCode = 10;
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
                        getActivity(), requestCode);
                dialog.show();
            }
            // Always true here, since getUiComponents has just cleared mGoogleMap; the runnable
            // goes onto the main looper behind the pending transaction, so getMap is asked after
            // the map fragment is added.
            if (mGoogleMap == null) {
                Handler h = new Handler();
                h.post(new Runnable() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void run() {
                        mGoogleMap = mMapFragment.getMap();
                        // A null map means no setup and no first nearby load here; the refresh
                        // button can still load groups into the list, but without markers.
                        if (mGoogleMap != null) {
                            setUpMap();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setUpMap() {
        // execute when map not null
        double lat = 26.2773525, lng = 73.0335318;
        try {
            LatLng latln = ApplicationUtils.getInstance().getLatLng();
            if (latln == null)
                latln = new LatLng(lat, lng);
            mGoogleMap.setMyLocationEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
            mGoogleMap.setTrafficEnabled(false);

            // The camera moves to the location at zoom 14 only when online, but the user marker
            // below is added either way.
            if (ConstantUtils.cd.isConnectingToInternet()) {
                // set current location and zoom level
                CameraPosition center = new CameraPosition.Builder().target(
                        latln).zoom(14).bearing(0).tilt(0).build();
                mGoogleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(center));
            }
            // mark the user's location
            mGoogleMap.addMarker(new MarkerOptions().position(latln)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_mark)));
            //call nearby
            nearbyAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLeftAdapter() {
        AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(adapter);
        animAdapter.setAbsListView(groupLv);
        groupLv.setAdapter(animAdapter);
    }

    private void nearbyAction() {
        if (!ConstantUtils.cd.isConnectingToInternet()) {
            ApplicationUtils.ShowMassage(getActivity(), getString(R.string.error_internet));
        } else {
            // Without a stored location the request sends 0.0, 0.0, not the fallback position that
            // setUpMap centres on.
            double lat = 0.0, lng = 0.0;
            LatLng latLng = ApplicationUtils.getInstance().getLatLng();
            if (latLng != null) {
                lat = latLng.latitude;
                lng = latLng.longitude;
            }
            // All parameters are strings: user id, latitude, longitude.
            String[] params = new String[]{"" + ApplicationUtils.myUserId(), "" + lat, "" + lng};
            new CommonTask("nearbygroups", params, new CompleteListener() {

                @Override
                public void onRemoteErrorOccur(Object error) {
                    Log.d("", "nearby failure");
                    // A fragment that has left its activity has nowhere to show the message.
                    if (!isAdded()) {
                        return;
                    }
                    errorMsg = getResources().getString(R.string.req_failed);
                    ErrorObj msg = (ErrorObj) error;
                    if (msg.getMessage().equalsIgnoreCase("User_blocked")) {
                        ApplicationUtils.blockDialog(getActivity());
                    }
                    ApplicationUtils.ShowMassage(getActivity(), errorMsg);
                }

                @Override
                public void onRemoteCallComplete(Object result) {
                    Log.d("", "nearby successfully");
                    HashTagWrapperMain tagWrapperMain = (HashTagWrapperMain) result;
                    // The adapter gets the returned list before any markers are drawn, so the list
                    // updates even when there is no map.
                    adapter.notifyMe(tagWrapperMain.data);
                    // the map may not be ready yet when refreshed early
                    if (mGoogleMap != null && tagWrapperMain.data.size() > 0) {
                        for (int i = 0; i < tagWrapperMain.data.size(); i++) {
                            // Each group's lat and lng strings must parse as doubles; one that
                            // doesn't throws and stops the remaining markers.
                            double lat = Double.parseDouble(tagWrapperMain.data.get(i).lat);
                            double lng = Double.parseDouble(tagWrapperMain.data.get(i).lng);
                            mGoogleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(lat, lng))
                                    .title("" + tagWrapperMain.data.get(i).group_name).icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.mapset)));
                        }
                    }
                }
            }, getActivity()).execute();
        }
    }

    private void searchAction(String searchKey) {
        if (!ConstantUtils.cd.isConnectingToInternet()) {
            ApplicationUtils.ShowMassage(getActivity(), getString(R.string.error_internet));
        } else if (!TextUtils.isEmpty(searchKey)) {
            String[] params = new String[]{"" + ApplicationUtils.myUserId(), "" + searchKey};
            new CommonTask("search_group", params, new CompleteListener() {

                @Override
                public void onRemoteErrorOccur(Object error) {
                    Log.d("", "search failure");
                    // A fragment that has left its activity has nowhere to show the message.
                    if (!isAdded()) {
                        return;
                    }
                    ErrorObj msg = (ErrorObj) error;
                    if (msg.getMessage().equalsIgnoreCase("User_blocked")) {
                        ApplicationUtils.blockDialog(getActivity());
                    }
                    errorMsg = getResources().getString(R.string.req_failed);
                    ApplicationUtils.ShowMassage(getActivity(), errorMsg);
                }

                @Override
                public void onRemoteCallComplete(Object result) {
                    Log.d("", "search successfully");
                    HashTagWrapperMain tagWrapperMain = (HashTagWrapperMain) result;
                    // Search results replace the list contents through the adapter but add no
                    // markers; the field is cleared only on success, so a failed search keeps the
                    // typed key.
                    adapter.notifyMe(tagWrapperMain.data);
                    searchEt.setText("");
                }
            }, getActivity()).execute();
        }
    }

}
