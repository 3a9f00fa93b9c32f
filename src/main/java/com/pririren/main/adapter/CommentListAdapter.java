/*
 * Backs a list view with comment rows built from a list of CommentWrapper, reusing inflated rows
 * through a holder kept in each row's tag. Each bind shows the comment text and a relative time
 * taken from createdon through ApplicationUtils. It also sets a background color from color_code,
 * falling back to a fixed default, and loads the profile icon asynchronously while a progress bar
 * shows. notifyMe swaps in a new list and redraws the rows.
 */
package com.pririren.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pririren.main.ApplicationUtils;
import com.pririren.main.R;
import com.pririren.main.ui.RelativeTimeTextView;
import com.pririren.main.wrapper.CommentWrapper;

import java.util.Date;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference, so changes the caller makes to the same list appear once
	 * notifyDataSetChanged runs.
	 */
	private List<CommentWrapper> historyArr = null;

	/**
	 * constructor of CommentListAdapter
	 *
	 * @param list
	 */
	public CommentListAdapter(Context context, List<CommentWrapper> list) {
		mInflater = LayoutInflater.from(context);
		historyArr = list;
	}

	@Override
	public int getCount() {
		return historyArr.size();
	}

	@Override
	public CommentWrapper getItem(int position) {
		return historyArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final CommentWrapper wrapper = getItem(position);
		final ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its holder goes into the tag so
		// later binds skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_comment_list, parent, false);

			holder.txtTitleChild = (TextView) convertView.findViewById(R.id.commentText);
			holder.txtSubTitleChild = (RelativeTimeTextView) convertView.findViewById(R.id.timeAgoComtText);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.circleIcon);
			holder.loadBarThumb = (ProgressBar) convertView.findViewById(R.id.loadingbarIv);
			holder.graphicRl = (RelativeLayout) convertView.findViewById(R.id.thumbsRl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtTitleChild.setText(wrapper.comment);

		Date date = ApplicationUtils.getInstance().getDateCurrentTimeZone(wrapper.createdon);

		holder.txtSubTitleChild.setReferenceTime(date.getTime());

		try {
			// color_code is stored without the leading '#', so "3a7bd5" is parsed as "#3a7bd5";
			// null or empty uses the default, and an unparseable code throws
			// IllegalArgumentException, caught below, leaving the row's earlier background.
			if (!TextUtils.isEmpty(wrapper.color_code)) {
				holder.graphicRl.setBackgroundColor(Color.parseColor("#" + wrapper.color_code));
			} else {
				holder.graphicRl.setBackgroundColor(Color.parseColor("#ff6801"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The anonymous listener captures this row's holder, so the bar shows while loading and
		// hides on either success or failure.
		ImageLoader.getInstance().displayImage(wrapper.profile_icon, holder.iconImage, ApplicationUtils.getInstance().getLoaderOption(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				holder.loadBarThumb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				holder.loadBarThumb.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.loadBarThumb.setVisibility(View.GONE);
			}
		});

		return convertView;
	}

	/**
	 * Replaces the backing list reference rather than merging, then redraws.
	 */
	public void notifyMe(List<CommentWrapper> list) {
		this.historyArr = list;
		notifyDataSetChanged();
	}

	/**
	 * View Holder for comment rows in listview
	 *
	 */
	private class ViewHolder {
		TextView txtTitleChild;
		RelativeTimeTextView txtSubTitleChild;
		ImageView iconImage;
		ProgressBar loadBarThumb;
		RelativeLayout graphicRl;
	}
}
