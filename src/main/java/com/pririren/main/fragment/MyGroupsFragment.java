/*
 * Lists the user's groups in a pull-to-refresh list that loads page by page through a "mygroups"
 * remote task, and searches groups through a "search_group" task. After a page loads, the rows
 * come from ApplicationUtils lists: the user's own group list if it has entries, otherwise the
 * nearby list with a prompt and a search box. pageCount and totalPages are shared by the first
 * load, the pull refresh, the end-of-list handler and the failure paths of myTagsAction. A
 * floating button slides a frame in and out, and tapping a liked group opens its posts.
 */
package com.pririren.main.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.pririren.main.AddGroupActivity;
import com.pririren.main.ApplicationUtils;
import com.pririren.main.ConstantUtils;
import com.pririren.main.MyPostsActivity;
import com.pririren.main.R;
import com.pririren.main.adapter.GroupListAdapter;
import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.task.ErrorObj;
import com.pririren.main.ui.ButtonFloat;
import com.pririren.main.ui.ProgressBarIndeterminate;
import com.pririren.main.wrapper.HashTagWrapper;
import com.pririren.main.wrapper.HashTagWrapperMain;
import com.pririren.main.wrapper.MyGroupWrapperMain;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyGroupsFragment extends Fragment {

	/**
	 * Slide distance in pixels for the frame, read from a dimension in onCreateView.
	 */
	private int mapViewValue = 0;
	private boolean showMapView = false;
	private String errorMsg = "";
	private PullToRefreshListView pullListView;
	private ListView groupLv;
	private EditText searchEt;
	private GroupListAdapter adapter;
	/**
	 * Last page requested, counted from 1. It is reset to 1 for each new view and each pull
	 * refresh.
	 */
	private int pageCount = 1;
	/**
	 * Page count reported by the server. It stays 1 until a response supplies total_pages.
	 */
	private int totalPages = 1;
	private TextView textLove;
	private ProgressBarIndeterminate progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.fragment_mygroup, container, false);
		// getDimension returns pixels as a float, and the cast drops the fraction.
		mapViewValue = (int) getResources().getDimension(R.dimen.scale_500dip);
		getUiComponents(v);
		// A retained instance keeps its fields, so the counter is reset before page 1 is requested
		// with the progress bar shown.
		pageCount = 1;
		myTagsAction(1, "no", true);
		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}

	private void getUiComponents(View view) {

		textLove = (TextView) view.findViewById(R.id.loveplaceTx);
		final FrameLayout fram = (FrameLayout) view.findViewById(R.id.framLl);
		// The adapter starts on the shared list of the user's own groups, and later loads pass
		// other lists to notifyMe.
		adapter = new GroupListAdapter(getActivity(), ApplicationUtils
				.getInstance().getMyHashTagList());
		TextView requestTv = (TextView) view.findViewById(R.id.requastGroup);
		progressBar = (ProgressBarIndeterminate) view
				.findViewById(R.id.progressBarCostom1);
		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.groupList);
		searchEt = (EditText) view.findViewById(R.id.searchEt);

		requestTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddGroupActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					ApplicationUtils.hideSoftKeyboard(getActivity());
					searchAction(searchEt.getText().toString(), 1, "no", true);
					handled = true;
				}
				return handled;
			}
		});

		final ButtonFloat searchButton = (ButtonFloat) view
				.findViewById(R.id.buttonFloat_);
		searchButton.setDrawable(getActivity().getResources().getDrawable(
				R.drawable.search));
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the flag. Odd taps slide the frame in and switch the icon to
				// close; even taps slide it back out.
				showMapView = !showMapView;
				if (showMapView) {
					searchButton.setDrawable(getActivity().getResources()
							.getDrawable(R.drawable.close));
					showSettings(fram, mapViewValue);
				} else {
					searchButton.setDrawable(getActivity().getResources()
							.getDrawable(R.drawable.search));
					hideSettings(fram, mapViewValue);
				}
			}
		});

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				try {
					pageCount = 1;
					// A pull always restarts at page 1, sends "yes" as the pull flag, and uses the
					// pull indicator instead of the progress bar.
					myTagsAction(pageCount, "yes", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		pullListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// The counter grows on every end-of-list hit, even past totalPages, and
						// only a pull or a later page not loaded sets it back. With totalPages = 3,
						// hits load pages 2 and 3, then the counter moves to 4, 5 and on without
						// sending requests.
						pageCount++;
						if (pageCount <= totalPages)
							myTagsAction(pageCount, "no", false);
					}
				});

		groupLv = pullListView.getRefreshableView();
		groupLv.setAdapter(adapter);

		groupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list places a header row before the data, so list position 3
				// is adapter item 2. Rows whose is_like is "0" ignore taps. Other rows open
				// MyPostsActivity with the group id passed under the "mTitle" extra.
				if (!adapter.getItem(position - 1).is_like
						.equalsIgnoreCase("0"))// if user liked group
				{
					Intent intent = new Intent(getActivity(),
							MyPostsActivity.class);
					intent.putExtra("mTitle",
							""
									+ adapter.getItem(position - 1).group_id);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
	}

	private void setLeftAdapter() {
		// Wraps the current adapter so rows swing in from the left, and puts the wrapper on the
		// list in its place.
		AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(adapter);
		animAdapter.setAbsListView(groupLv);
		groupLv.setAdapter(animAdapter);
	}

	private void showSettings(FrameLayout v, int dip) {
		// The frame is made visible first, then slides up over 500 ms from mapViewValue pixels
		// below its place.
		v.setVisibility(View.VISIBLE);
		ObjectAnimator animation = ObjectAnimator.ofFloat(v, "translationY",
				dip, 0);
		animation.setDuration(500);
		animation.start();
	}

	private void hideSettings(FrameLayout v, int dip) {
		// Slides the frame down by the same distance but leaves it visible, so it is only moved
		// out of place.
		ObjectAnimator animation = ObjectAnimator.ofFloat(v, "translationY", 0,
				dip);

		System.out.println("settings hide");

		animation.setDuration(500);
		animation.start();
	}

	private void searchAction(String searchKey, int page, String isPulled,
			boolean showProgress) {
		// Every branch ends the pull indicator, so a pull never leaves the list stuck in its
		// refreshing state.
		if (!ConstantUtils.cd.isConnectingToInternet()) // if there is no internet
		{
			ApplicationUtils.ShowMassage(getActivity(),
					getString(R.string.error_internet));
			try {
				pullListView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (TextUtils.isEmpty(searchKey)) {
			try {
				pullListView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Only the user id and the key are sent. On success the search results go straight to
			// the adapter and the search box is cleared.
			String[] params = { "" + ApplicationUtils.myUserId(),
					"" + searchKey };

			if (showProgress)
				progressBar.setVisibility(View.VISIBLE);

			new CommonTask("search_group", params, new CompleteListener() {

				@Override
				public void onRemoteErrorOccur(Object error) {
					Log.d("", "search failure");
					progressBar.setVisibility(View.GONE);
					try {
						pullListView.onRefreshComplete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A fragment that has left its activity has nowhere to show the message.
					if (!isAdded()) {
						return;
					}
					ErrorObj msg = (ErrorObj) error;
					// A blocked user sees the block dialog and then the general failure message as
					// well.
					if (msg.getMessage().equalsIgnoreCase("User_blocked")) {
						ApplicationUtils.blockDialog(getActivity());
					}
					errorMsg = getResources().getString(R.string.req_failed);
					ApplicationUtils.ShowMassage(getActivity(), errorMsg);

				}

				@Override
				public void onRemoteCallComplete(Object result) {
					Log.d("", "search successfully");
					progressBar.setVisibility(View.GONE);
					try {
						pullListView.onRefreshComplete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					HashTagWrapperMain tagWrapperMain = (HashTagWrapperMain) result;
					adapter.notifyMe(tagWrapperMain.data);
					searchEt.setText("");

				}
			}, getActivity()).execute();

		}
	}

	private void myTagsAction(final int page, String isPulled, boolean showProgress) {
		if (!ConstantUtils.cd.isConnectingToInternet()) // if there is no internet
		{
			ApplicationUtils.ShowMassage(getActivity(),
					getString(R.string.error_internet));
			// A later page not loaded is asked for again at the list's next end.
			pageCount = Math.max(1, page - 1);
			try {
				pullListView.onRefreshComplete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Without a known location, 0 is sent for both latitude and longitude.
			double lat = 0, lng = 0;
			LatLng latln = ApplicationUtils.getInstance().getLatLng();
			if (latln != null) {
				lat = latln.latitude;
				lng = latln.longitude;
			}
			// Order is user id, pull flag, page, latitude, longitude.
			String[] params = { "" + ApplicationUtils.myUserId(),
					"" + isPulled, "" + page, "" + lat, "" + lng };

			if (showProgress)
				progressBar.setVisibility(View.VISIBLE);

			new CommonTask("mygroups", params, new CompleteListener() {

				@Override
				public void onRemoteErrorOccur(Object error) {
					Log.d("", "my tags failure");
					progressBar.setVisibility(View.GONE);
					try {
						pullListView.onRefreshComplete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Steps the counter back so the failed page is asked for again. If page 3
					// fails, pageCount becomes 2, and the next end-of-list hit raises it to 3 and
					// requests that page again. If page 1 fails, pageCount stays at 1.
					pageCount = Math.max(1, page - 1);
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
					progressBar.setVisibility(View.GONE);
					Log.d("", "my tags successfully");
					MyGroupWrapperMain wrapper = (MyGroupWrapperMain) result;
					// An empty total_pages keeps the previous value, and a non-numeric one makes
					// parseInt throw.
					if (!TextUtils.isEmpty(wrapper.total_pages)) {
						totalPages = Integer.parseInt(wrapper.total_pages);
					}

					// Only total_pages is read from the response, and the rows come from the
					// shared lists. With no own groups, the nearby list is shown along with the
					// prompt text and search box. Otherwise both are hidden and the own list is
					// shown.
					if (ApplicationUtils.getInstance().getMyHashTagList()
							.size() <= 0) {
						textLove.setVisibility(View.VISIBLE);
						searchEt.setVisibility(View.VISIBLE);
						ArrayList<HashTagWrapper> arr = ApplicationUtils
								.getInstance().getNearbyTagList();
						adapter.notifyMe(arr);
					} else {
						textLove.setVisibility(View.GONE);
						searchEt.setVisibility(View.GONE);
						ArrayList<HashTagWrapper> arr = ApplicationUtils
								.getInstance().getMyHashTagList();
						adapter.notifyMe(arr);
					}
					try {
						pullListView.onRefreshComplete();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, getActivity()).execute();

		}
	}
}
