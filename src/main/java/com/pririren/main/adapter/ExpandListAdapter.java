/*
 * Drives an expandable list in which each group is a feed post (AroundFeedWrapper) and its
 * children are the post's reply comments held in its reply list. Group rows show the description,
 * like count, reply count and a relative time parsed from createdon with a shared date format. The
 * up and down controls store the tapped group position and a like status in fields, then call
 * setLikeDislike, which sends a "like_dislike" CommonTask with user id, post id and status. On
 * success the post's likes string is moved by one and the list redraws; on failure a message is
 * picked from the error text. Because selectedPosition and likeStatus are fields, the async
 * callback reads whatever they hold when the response arrives.
 */
package com.pririren.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririren.main.ApplicationUtils;
import com.pririren.main.ConstantUtils;
import com.pririren.main.R;
import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.task.ErrorObj;
import com.pririren.main.ui.RelativeTimeTextView;
import com.pririren.main.wrapper.AroundFeedWrapper;
import com.pririren.main.wrapper.CommentWrapper;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExpandListAdapter extends BaseExpandableListAdapter {
	private Context _context;
	private LayoutInflater mInflater;
	/**
	 * Fixed in the constructor, so whether the like-count block shows is decided once, when each
	 * group row is first inflated.
	 */
	private boolean showLikeCount = true;
	private String likeStatus = "";
	private int likes = 0;
	/**
	 * Written by click handlers before a request and read again in the response callback, so a
	 * second tap before the first reply arrives changes which post that reply updates.
	 */
	private Integer selectedPosition;
	private List<AroundFeedWrapper> _listDataHeader;
	/**
	 * Parses createdon in the device's default time zone; a string not matching this pattern
	 * leaves the date null and the time text unchanged.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String errorMsg = "";

	public ExpandListAdapter(Context context, List<AroundFeedWrapper> listDataHeader, boolean showload) {
		this._context = context;
		mInflater = LayoutInflater.from(context);
		this._listDataHeader = listDataHeader;
		showLikeCount = showload;
		Calendar cal = Calendar.getInstance();
		Log.d("Time zone: ", cal.getTimeZone().getDisplayName());
	}

	@Override
	public CommentWrapper getChild(int groupPosition, int childPosititon) {
		// Children are the reply list of the group, indexed by child position.
		return this._listDataHeader.get(groupPosition).reply.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final CommentWrapper wrapper = getChild(groupPosition, childPosition);

		ViewHolderChild holder;
		if (convertView == null) {

			holder = new ViewHolderChild();
			LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_comment_list, parent, false);

			holder.txtTitleChild = (TextView) convertView.findViewById(R.id.commentText);
			holder.txtSubTitleChild = (RelativeTimeTextView) convertView.findViewById(R.id.timeAgoComtText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}

		holder.txtTitleChild.setText(wrapper.comment);
		Date date = null;
		try {
			// On ParseException the date stays null, so a recycled child row keeps its previous
			// reference time.
			date = df.parse(wrapper.createdon);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			holder.txtSubTitleChild.setReferenceTime(date.getTime());
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataHeader.get(groupPosition).reply.size();
	}

	@Override
	public AroundFeedWrapper getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		final AroundFeedWrapper wrap = getGroup(groupPosition);

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_feedlist, parent, false);

			holder.feedTv = (EmojiconTextView) convertView.findViewById(R.id.feedText);
			holder.timeAgoTv = (RelativeTimeTextView) convertView.findViewById(R.id.timeAgoText);
			holder.commentsCountTv = (TextView) convertView.findViewById(R.id.commentsCountText);
			holder.likeCountTv = (TextView) convertView.findViewById(R.id.likeCountText);
			holder.upArrowIb = (TextView) convertView.findViewById(R.id.upButton);
			holder.downArrowBt = (TextView) convertView.findViewById(R.id.downButton);

			holder.likeCountLin = (LinearLayout) convertView.findViewById(R.id.likeCountLl);
			if (!showLikeCount) {
				holder.likeCountLin.setVisibility(View.GONE);
			} else {
				holder.likeCountLin.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are reset on every bind, so a recycled row's controls report the group now shown,
		// not the one it was inflated for.
		holder.commentsCountTv.setTag(groupPosition);
		holder.upArrowIb.setTag(groupPosition);
		holder.downArrowBt.setTag(groupPosition);
		holder.likeCountTv.setTag(groupPosition);

		holder.feedTv.setText("" + wrap.description);
		Date date = null;
		try {
			date = df.parse(wrap.createdon);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// likes is a shared scratch field here; empty text shows 0 and "12" shows 12.
		if (!TextUtils.isEmpty(wrap.likes)) {
			likes = Integer.parseInt(wrap.likes);
		} else {
			likes = 0;
		}
		holder.likeCountTv.setText("" + likes);

		if (date != null) {
			holder.timeAgoTv.setReferenceTime(date.getTime());
		}

		// Three replies render as " 3 reply".
		holder.commentsCountTv.setText(" " + wrap.reply.size() + " reply");

		holder.upArrowIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = (Integer) v.getTag();
				// "1" marks an up vote and "0" a down vote; it becomes the third request
				// parameter.
				likeStatus = "1";
				setLikeDislike();
			}
		});

		holder.downArrowBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = (Integer) v.getTag();
				likeStatus = "0";
				setLikeDislike();
			}
		});

		holder.commentsCountTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only records the position; no request or navigation follows.
				selectedPosition = (Integer) view.getTag();
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are reported as not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * View Holder for feed rows in listview
	 * 
	 */
	private class ViewHolder {

		EmojiconTextView feedTv;
		RelativeTimeTextView timeAgoTv;
		TextView commentsCountTv, likeCountTv;
		TextView upArrowIb, downArrowBt;
		LinearLayout likeCountLin;
	}

	private class ViewHolderChild {
		TextView txtTitleChild;
		RelativeTimeTextView txtSubTitleChild;
	}

	/**
	 * To like and dislike
	 * 
	 */

	private void setLikeDislike() {
		// Without a connection no request is sent and only the internet-error message is shown.
		if (ConstantUtils.cd.isConnectingToInternet()) {

			// Parameter order is user id, post id, then status.
			String params[] = { ApplicationUtils.myUserId(), getGroup(selectedPosition).post_id, likeStatus };

			new CommonTask("like_dislike", params, new CompleteListener() {

				@Override
				public void onRemoteErrorOccur(Object error) {
					Log.d("", "likedislike failure");
					// The spinner is stopped in both callbacks.
					ApplicationUtils.spinnerStop();
					ErrorObj err = (ErrorObj) error;
					// Defaults to the generic failure text; matches are case-insensitive, the two
					// "already" cases get literal messages and anything unmatched keeps the
					// generic text.
					errorMsg = _context.getResources().getString(R.string.req_failed);

					if (err.getMessage().equalsIgnoreCase("Your reuest failed")) {
						errorMsg = _context.getResources().getString(R.string.req_failed);

					} else if (err.getMessage().equalsIgnoreCase("Error")) {
						errorMsg = _context.getResources().getString(R.string.req_failed);

					} else if (err.getMessage().equalsIgnoreCase("internet error")) {
						errorMsg = _context.getResources().getString(R.string.error_internet);

					} else if (err.getMessage().equalsIgnoreCase("already like")) {
						errorMsg = "Already liked";

					} else if (err.getMessage().equalsIgnoreCase("already dislike")) {

						errorMsg = "Already disliked";
					} else {
						errorMsg = _context.getResources().getString(R.string.req_failed);
					}

					ApplicationUtils.ShowMassage(_context, errorMsg);

				}

				@Override
				public void onRemoteCallComplete(Object result) {

					Log.d("", "likedislike success");

					ApplicationUtils.spinnerStop();

					String resp = (String) result;
					System.out.println(resp);

					// start from the count of the clicked post, not the last rendered row
					AroundFeedWrapper group = _listDataHeader.get(selectedPosition);
					likes = TextUtils.isEmpty(group.likes) ? 0 : Integer.parseInt(group.likes);

					// A response containing "like" adds one, anything else subtracts one, so a
					// stored "5" becomes "6" or "4".
					if (resp.contains("like")) {
						likes = likes + 1;
					} else {
						likes = likes - 1;
					}

					// Writing back into the shared wrapper lets the next getGroupView show the new
					// count.
					group.likes = "" + likes;
					notifyDataSetChanged();
				}

			}, _context).execute();

		} else {
			ApplicationUtils.ShowMassage(_context, _context.getString(R.string.error_internet));
		}
	}

}
