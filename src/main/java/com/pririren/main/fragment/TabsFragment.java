/*
 * Hosts a four-tab TabHost, with a content frame per tab, and fills each frame lazily with a
 * fragment found by its tab tag in the fragment manager. onCreateView builds the tabs.
 * onActivityCreated attaches the change listener, reselects the saved tab and adds the first tab's
 * fragment. onTabChanged creates the other fragments on first visit and shows or hides the
 * activity's floating button. mCurrentTab records the selected index, which onActivityResult uses
 * to route comment results to one child fragment.
 */
package com.pririren.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pririren.main.ApplicationUtils;
import com.pririren.main.ConstantUtils;
import com.pririren.main.R;
import com.pririren.main.TabSwichListener;
import com.pririren.main.ui.ButtonFloat;

public class TabsFragment extends Fragment implements TabHost.OnTabChangeListener {
	private static final String TAG = "FragmentTabs";

	/**
	 * Tab tags double as fragment-manager tags, so findFragmentByTag(tabId) returns the fragment
	 * belonging to that tab.
	 */
	public static final String AROUND_YOU = "around_you";
	public static final String HOT_STUFF = "hot_stuff";
	public static final String MEMEME = "mememe";
	public static final String WHAT_ELSE = "what_else";

	private View mRoot;
	private TabHost mTabHost;
	/**
	 * Index of the selected tab, 0 to 3 in the order setupTabs adds them; it survives
	 * configuration changes because the instance is retained.
	 */
	private int mCurrentTab;
	private TabSwichListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_tabs, container, false);
		mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);
		setupTabs();
		mTabHost.getTabWidget().setDividerDrawable(null);
		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(mCurrentTab);

		// Tab 0 is already current once the tabs are added, and the listener was not yet attached,
		// so no change event creates AROUND_YOU; it is added here directly instead.
		FragmentManager fm = getFragmentManager();
		// maybe already contained by state
		if (fm.findFragmentByTag(AROUND_YOU) == null) {
			fm.beginTransaction()
					.replace(R.id.tab_1, new AroundYouFragment(), AROUND_YOU)
					.commit();
		}

	}

	private void setupTabs() {
		mTabHost.setup(); // you must call this before adding your tabs!
		mTabHost.addTab(newTab(AROUND_YOU, R.drawable.around_tab_selector,
				R.id.tab_1, "around you"));
		mTabHost.addTab(newTab(HOT_STUFF, R.drawable.hotstuff_tab_selector,
				R.id.tab_2, "hot stuff"));
		mTabHost.addTab(newTab(MEMEME, R.drawable.mememe_tab_selector,
				R.id.tab_3, "me me me"));
		mTabHost.addTab(newTab(WHAT_ELSE, R.drawable.whatelse_tab_selector,
				R.id.tab_4, "what else"));
	}

	private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId,
			String text) {
		Log.d(TAG, "buildTab(): tag=" + tag);
		
		// The tab strip is passed only to supply layout parameters; attachToRoot is false because
		// the TabHost adds the indicator itself.
		View indicator = LayoutInflater.from(getActivity()).inflate(
				R.layout.tab,
				(ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
		((ImageView) indicator.findViewById(R.id.imgBtn))
				.setImageResource(labelId);
		((TextView) indicator.findViewById(R.id.text)).setText(""+text);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}

	@Override
	public void onTabChanged(String tabId) {
		final FragmentManager fm = getFragmentManager();
		if (fm.getBackStackEntryCount() >= 0) {
			fm.popBackStack();
		}
		Log.d(TAG, "onTabChanged(): tabId=" + tabId);
		// Each branch shows or hides the activity's floating button and stores the tab's index for
		// onActivityResult.
		if (AROUND_YOU.equals(tabId)) {
			((ButtonFloat) getActivity().findViewById(R.id.buttonFloat))
					.setVisibility(View.VISIBLE);
			// A fragment is created only on the first visit. Reselecting AROUND_YOU instead sets
			// pageCount to 1 on the existing fragment, then calls its feedAction with that same
			// page number.
			if (fm.findFragmentByTag(tabId) == null) {
				fm.beginTransaction()
						.replace(R.id.tab_1, new AroundYouFragment(), tabId)
						.commit();
			} else {
				((AroundYouFragment) fm.findFragmentByTag(tabId)).pageCount = 1;
				((AroundYouFragment) fm.findFragmentByTag(tabId)).feedAction(
						1, "yes", false);
			}
			mCurrentTab = 0;
		} else if (HOT_STUFF.equals(tabId)) {

			((ButtonFloat) getActivity().findViewById(R.id.buttonFloat))
					.setVisibility(View.VISIBLE);
			if (fm.findFragmentByTag(tabId) == null) {
				fm.beginTransaction()
						.replace(R.id.tab_2, new HotStuffFragment(), tabId)
						.commit();
			}
			mCurrentTab = 1;
		} else if (MEMEME.equals(tabId)) {
			// The button follows the stored mememe tab value: 0 shows it, 1 hides it, and any
			// other value leaves it as it was.
			switch (ApplicationUtils.getInstance().getMememeTab()) {
			case 0:
				((ButtonFloat) getActivity().findViewById(R.id.buttonFloat))
						.setVisibility(View.VISIBLE);
				break;
			case 1:
				((ButtonFloat) getActivity().findViewById(R.id.buttonFloat))
						.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			if (fm.findFragmentByTag(tabId) == null) {
				fm.beginTransaction()
						.replace(R.id.tab_3, new MeMeMeFragment(), tabId)
						.commit();
			}
			mCurrentTab = 2;
		} else if (WHAT_ELSE.equals(tabId)) {
			((ButtonFloat) getActivity().findViewById(R.id.buttonFloat))
					.setVisibility(View.GONE);
			if (fm.findFragmentByTag(tabId) == null) {
				fm.beginTransaction()
						.replace(R.id.tab_4, new WhatElseFragment(), tabId)
						.commit();
			}
			mCurrentTab = 3;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ConstantUtils.REQUEST_CODE_ADDPOST:
			if (resultCode == Activity.RESULT_OK) {
				// A post result reaches AROUND_YOU, which onActivityCreated puts in place, and
				// reaches MEMEME only once that tab has been visited.
				getFragmentManager()
						.findFragmentByTag(AROUND_YOU)
						.onActivityResult(requestCode, resultCode, data);
				if (getFragmentManager().findFragmentByTag(MEMEME) != null) {
					getFragmentManager()
							.findFragmentByTag(MEMEME)
							.onActivityResult(requestCode, resultCode, data);
				}
			}
			break;

		case ConstantUtils.REQUEST_CODE_ADDCOMMENT:
			if (resultCode == Activity.RESULT_OK) {
				// Comment results go only to the shown tab's fragment; with WHAT_ELSE selected
				// (index 3), or on a non-OK result, nothing is forwarded.
				switch (mCurrentTab) {
				case 0:
					getFragmentManager()
							.findFragmentByTag(AROUND_YOU)
							.onActivityResult(requestCode, resultCode, data);
					break;
				case 1:
					getFragmentManager()
							.findFragmentByTag(HOT_STUFF)
							.onActivityResult(requestCode, resultCode, data);
					break;
				case 2:
					getFragmentManager()
							.findFragmentByTag(MEMEME)
							.onActivityResult(requestCode, resultCode, data);
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}

	}
}
