package com.pririren.main.fragment;

import android.support.v4.app.Fragment;

/**
 * Makes the pages of the me-me-me pager.
 */
public class MainPagerFragment {

	/**
	 * "myposts" gives the top posts page, kept in MeMeMeFragment.postsFragment so that activity
	 * results reach it; any other content gives the groups page.
	 */
	public static Fragment newInstance(String content) {
		if ("myposts".equals(content)) {
			MeMeMeFragment.postsFragment = new MyPostsFragment();
			return MeMeMeFragment.postsFragment;
		}
		return new MyGroupsFragment();
	}
}
