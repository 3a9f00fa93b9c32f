/*
 * Shows two swipeable pages, "myposts" and "mygroups", each built by
 * MainPagerFragment.newInstance, with two text tabs above them. Tab taps move the pager. Each page
 * change recolours the tabs, stores the tab index in the ApplicationUtils singleton, and shows or
 * hides the activity's floating button. Results from the add-comment and add-post screens are
 * passed on to the static postsFragment.
 */
package com.pririren.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririren.main.ApplicationUtils;
import com.pririren.main.ConstantUtils;
import com.pririren.main.R;
import com.pririren.main.ui.ButtonFloat;

public class MeMeMeFragment extends Fragment implements View.OnClickListener {

	private String CONTENT[] = { "myposts", "mygroups" };

	private ViewPager mViewPager;
	private TextView postTabTx, groupTabTx;
	public static MyPostsFragment postsFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_mememe, container, false);
		// Empties the shared top-post list every time the view is inflated, before the pages are
		// built.
		ApplicationUtils.getInstance().getTopPostList().clear();
		getUiComponents(v);
		return v;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance across configuration changes, but onCreateView still runs again, so
		// the views and adapter held in fields are rebuilt each time.
		setRetainInstance(true);
	}

	private void getUiComponents(View view) {
		postTabTx = (TextView) view.findViewById(R.id.myPostTabTx);
		groupTabTx = (TextView) view.findViewById(R.id.myGroupTabTx);
		postTabTx.setOnClickListener(this);
		groupTabTx.setOnClickListener(this);

		// The page listener is attached only after setCurrentItem(0), so the first page gets no
		// onPageSelected call and the starting tab colours are set here.
		postTabTx.setTextColor(getActivity().getResources().getColor(R.color.orange_tab));
		groupTabTx.setTextColor(getActivity().getResources().getColor(R.color.grey_dark));

		// ViewPager with adaptor

		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		PagerAdapter adapter = new PagerAdapter(
				getActivity().getSupportFragmentManager());
		mViewPager.setAdapter(adapter);

		// With only two pages, a limit of 2 keeps both page fragments alive whichever one is
		// showing.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setCurrentItem(0, true);

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						ApplicationUtils.getInstance().setMememeTab(position);
						switch (position) {
						case 0:
							// Both cases look up the floating button in the host activity, so the
							// activity layout must contain R.id.buttonFloat. The button is visible
							// only on the posts page.
							ButtonFloat settingsBtn = (ButtonFloat) getActivity()
									.findViewById(R.id.buttonFloat);
							settingsBtn.setVisibility(View.VISIBLE);

							postTabTx.setTextColor(getActivity().getResources()
									.getColor(R.color.orange_tab));
							groupTabTx.setTextColor(getActivity().getResources()
									.getColor(R.color.grey_dark));
							break;
						case 1:
							ButtonFloat settingsBtn1 = (ButtonFloat) getActivity()
									.findViewById(R.id.buttonFloat);
							settingsBtn1.setVisibility(View.GONE);

							postTabTx.setTextColor(getActivity().getResources()
									.getColor(R.color.grey_dark));
							groupTabTx.setTextColor(getActivity().getResources()
									.getColor(R.color.orange_tab));
							break;

						default:
							break;
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ConstantUtils.REQUEST_CODE_ADDCOMMENT:
			if (resultCode == Activity.RESULT_OK) {
				// A successful add-comment result with no Intent is dropped, while the add-post
				// case below forwards even a null Intent.
				if (data == null) {
					return;
				}
				// postsFragment is static and is not assigned in this class, so it must be
				// non-null before either result arrives, or this call throws.
				postsFragment.onActivityResult(requestCode, resultCode, data);
			}

			break;

		case ConstantUtils.REQUEST_CODE_ADDPOST:
			if (resultCode == Activity.RESULT_OK) {
				postsFragment.onActivityResult(requestCode, resultCode, data);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myPostTabTx:
			
			postTabTx.setTextColor(getActivity().getResources().getColor(R.color.orange_tab));
			groupTabTx.setTextColor(getActivity().getResources().getColor(R.color.grey_dark));
			// setCurrentItem fires onPageSelected when the page actually changes, and that also
			// updates the floating button and the stored tab. Tapping the tab already shown only
			// recolours it.
			mViewPager.setCurrentItem(0);
			break;

		case R.id.myGroupTabTx:
			postTabTx.setTextColor(getActivity().getResources()
					.getColor(R.color.grey_dark));
			groupTabTx.setTextColor(getActivity().getResources()
					.getColor(R.color.orange_tab));
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	private class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The position is wrapped by the array length. Since getCount returns 2, only 0 and 1
			// arrive here, and they map to themselves.
			return MainPagerFragment.newInstance(CONTENT[position
					% CONTENT.length]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			Log.d("DESTROY", "destroying view at position " + position);
			View view = (View) object;
			((ViewPager) collection).removeView(view);
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

	}
}
