/*
 * Binds a list of feed posts to rows that show the post text with hashtags in blue, an optional
 * thumbnail, a relative timestamp, a reply count, a like count and up and down arrow buttons.
 * getView inflates a row or reuses one through ViewHolder, and stores the row position in the tags
 * of the clickable views. Tapping an arrow records that position and the chosen status in fields,
 * and setLikeDislike then sends them through CommonTask. On success the server's count and status
 * are written into the list item, and notifyDataSetChanged redraws every visible row from the
 * data.
 */
package com.pririren.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pririren.main.ApplicationUtils;
import com.pririren.main.ConstantUtils;
import com.pririren.main.R;
import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.task.ErrorObj;
import com.pririren.main.ui.RelativeTimeTextView;
import com.pririren.main.wrapper.AroundFeedWrapper;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Backing list. getCount and getItem read it directly, so it must not be null, and notifyMe
	 * replaces the reference with the list it is given.
	 */
	List<AroundFeedWrapper> historyArr = null;
	private Context _context;
	/**
	 * Position of the last tapped arrow, written by the click listeners from the view tag and read
	 * by setLikeDislike straight after.
	 */
	private Integer selectedPosition;
	/**
	 * Status sent with the like request: set to "1" by the up arrow and "0" by the down arrow,
	 * then overwritten with the status the server returns on success.
	 */
	private String likeStatus = "";
	/**
	 * Set once at construction; decides whether the like count block is shown in every row.
	 */
	private boolean showLikeCount=true;
	private String errorMsg = "";
	/**
	 * Holds the most recently created tap sound player; demoPlay replaces it on each call.
	 */
	MediaPlayer player;

	public FeedListAdapter(final Context context,
			final List<AroundFeedWrapper> list,boolean showCount) {
		mInflater = LayoutInflater.from(context);
		this.historyArr = list;
		_context = context;
		this.showLikeCount=showCount;
	}

	@Override
	public int getCount() {
		return historyArr.size();
	}

	@Override
	public AroundFeedWrapper getItem(int position) {
		return historyArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// A null convertView means no row can be reused. One is inflated, its child views are
		// looked up once and kept in a ViewHolder set as the row's tag, and a recycled row gets
		// that holder back from getTag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_feedlist, parent,
					false);
			holder = new ViewHolder();
			holder.thumbIv = (ImageView) convertView.findViewById(R.id.thumb);
			holder.feedTv = (EmojiconTextView) convertView
					.findViewById(R.id.feedText);
			holder.timeAgoTv = (RelativeTimeTextView) convertView
					.findViewById(R.id.timeAgoText);
			holder.commentsCountTv = (TextView) convertView
					.findViewById(R.id.commentsCountText);
			holder.likeCountTv = (TextView) convertView
					.findViewById(R.id.likeCountText);
			holder.upArrowIb = (ImageView) convertView
					.findViewById(R.id.upButton);
			holder.downArrowBt = (ImageView) convertView
					.findViewById(R.id.downButton);
			holder.likeCountLin = (LinearLayout) convertView.findViewById(R.id.likeCountLl);
			holder.loadBar=(ProgressBar)convertView.findViewById(R.id.loading_);
			holder.loadBarThumb=(ProgressBar)convertView.findViewById(R.id.loadingbar);
			
			// Like count visibility is set only when a row is first inflated. showLikeCount never
			// changes after construction, so recycled rows already carry the right setting.
			if(!showLikeCount)
			{
				holder.likeCountLin.setVisibility(View.GONE);
			}
			else {
				holder.likeCountLin.setVisibility(View.VISIBLE);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AroundFeedWrapper wrapper = getItem(position);

		// A recycled row may have shown another post, so these tags are refreshed with the current
		// position on every bind. The arrow listeners read the position from these tags.
		holder.commentsCountTv.setTag(position);
		holder.upArrowIb.setTag(position);
		holder.downArrowBt.setTag(position);
		holder.likeCountTv.setTag(position);

		String myString = wrapper.description;
		// unescapeJava turns escape sequences, such as a backslash followed by n, into the real
		// characters before the text is shown.
		String s2 = StringEscapeUtils.unescapeJava(myString);
		try {
			// Highlight hashtags in the post text
			SpannableString hashtagintitle = new SpannableString(s2);
			// Each match of a hash sign followed by letters, digits, underscores or hyphens gets a
			// blue span. For "Hi #foo_bar!" the span covers index 3 up to 11, so the exclamation
			// mark stays uncoloured.
			Matcher matchertitle = Pattern.compile("#([A-Za-z0-9_-]+)").matcher(hashtagintitle);
			while (matchertitle.find()) {
				hashtagintitle.setSpan(new ForegroundColorSpan(Color.BLUE),
						matchertitle.start(),
						matchertitle.end(), 0);
			}
			holder.feedTv.setText(hashtagintitle);
		} catch (Exception e) {
			// A failure while building the spans is only logged, and the text view keeps whatever
			// text it held before.
			e.printStackTrace();
		}
		Date date = ApplicationUtils.getInstance().getDateCurrentTimeZone(
				wrapper.createdon);

		// Rows with an image show the thumbnail and load it asynchronously. The listener shows the
		// thumbnail progress bar when loading starts and hides it on failure or on completion.
		if (!TextUtils.isEmpty(wrapper.image)) {
			holder.thumbIv.setVisibility(View.VISIBLE);

			final ViewHolder holderRef = holder;
			ImageLoader.getInstance().displayImage(wrapper.image,
					holder.thumbIv,
					ApplicationUtils.getInstance().getLoaderOption(),
                    new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {holderRef.loadBarThumb.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {holderRef.loadBarThumb.setVisibility(View.GONE);
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {holderRef.loadBarThumb.setVisibility(View.GONE);
                        }
                    });
		} else {
			holder.thumbIv.setVisibility(View.GONE);
		}

		holder.likeCountTv.setText("" + wrapper.likes);
		// The relative time view is given the post time as epoch milliseconds, taken from the date
		// converted above.
		holder.timeAgoTv.setReferenceTime(date.getTime());

		String replyTag = "reply";
		// The plural is used only for more than one reply, so an empty list reads " 0 reply", one
		// reads " 1 reply" and two read " 2 replies".
		if (wrapper.reply.size() > 1) {
			replyTag = "replies";
		}

		holder.commentsCountTv.setText(" " + wrapper.reply.size() + " "
				+ replyTag);

		
		// The arrows reflect the stored status: "1" highlights the up arrow, "0" highlights the
		// down arrow, and any other value leaves both gray.
		if (wrapper.likeStatus.equalsIgnoreCase("1")) {
			holder.upArrowIb.setImageResource(R.drawable.btn_arrow_up_orange);
			holder.downArrowBt.setImageResource(R.drawable.btn_arrow_down_gray);
		} else if (wrapper.likeStatus.equalsIgnoreCase("0")) {
			holder.upArrowIb.setImageResource(R.drawable.btn_arrow_up_gray);
			holder.downArrowBt
					.setImageResource(R.drawable.btn_arrow_down_orange);
		} else {
			holder.upArrowIb.setImageResource(R.drawable.btn_arrow_up_gray);
			holder.downArrowBt.setImageResource(R.drawable.btn_arrow_down_gray);
		}
		
		// Both arrow listeners pass this row's progress bar to setLikeDislike, so the bar is
		// visible while the request runs.
		final ViewHolder holderRef = holder;
		holder.upArrowIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The fields are set first because setLikeDislike reads selectedPosition and
				// likeStatus instead of taking them as arguments.
				selectedPosition = (Integer) v.getTag();

				likeStatus = "1";

				setLikeDislike(holderRef.loadBar);
			}
		});

		holder.downArrowBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedPosition = (Integer) v.getTag();

				likeStatus = "0";

				setLikeDislike(holderRef.loadBar);

			}
		});
		
		holder.likeCountLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	/**
	 * Replaces the backing list with the given one and redraws all rows from it.
	 */
	public void notifyMe(List<AroundFeedWrapper> list) {

		this.historyArr = list;
		notifyDataSetChanged();
	}

	/**
	 * Caches one row's child views, so getView does not search the layout again each time the row
	 * is bound.
	 */
	private class ViewHolder {
		ImageView thumbIv, upArrowIb, downArrowBt;
		ProgressBar loadBar, loadBarThumb;
		EmojiconTextView feedTv;
		RelativeTimeTextView timeAgoTv;
		TextView commentsCountTv, likeCountTv;
		LinearLayout likeCountLin;
	}

	/**
	 * Without a connection only an error message is shown and nothing is sent. Otherwise the
	 * request carries the user id, the post id and likeStatus, and the given progress bar stays
	 * visible until either callback hides it.
	 */
	private void setLikeDislike(final ProgressBar load) {

		if ((!ConstantUtils.cd.isConnectingToInternet())) {
			ApplicationUtils.ShowMassage(_context,
					_context.getString(R.string.error_internet));

		} else {

			// The tapped item is kept for the reply, as another row may be tapped meanwhile.
			final AroundFeedWrapper item = getItem(selectedPosition);
			// The like_dislike task receives its arguments in the order user id, post id, status.
			String[] arr = { ApplicationUtils.myUserId(), item.post_id, likeStatus };

			load.setVisibility(View.VISIBLE);
			new CommonTask("like_dislike", arr, new CompleteListener() {

				@Override
				public void onRemoteErrorOccur(Object error) {
					Log.d("", "likedislike failure");
					load.setVisibility(View.GONE);
					ErrorObj err = (ErrorObj) error;
					// The error text starts as the generic request-failed string and is replaced
					// by matching the error message without regard to case. A blocked user gets
					// the block dialog and then still sees that generic string.
					errorMsg = _context.getResources().getString(
							R.string.req_failed);
					if (err.getMessage().equalsIgnoreCase("Your reuest failed")) {

						errorMsg = _context.getResources().getString(
								R.string.req_failed);

					} else if (err.getMessage().equalsIgnoreCase("Error")) {

						errorMsg = _context.getResources().getString(
								R.string.req_failed);

					} else if (err.getMessage().equalsIgnoreCase(
							"internet error")) {
						errorMsg = _context.getResources().getString(
								R.string.error_internet);
					}else if(err.getMessage().equalsIgnoreCase("already like")){
						errorMsg = "Already liked";
					}else if(err.getMessage().equalsIgnoreCase("already dislike")){
						errorMsg = "Already disliked";
					}else if(err.getMessage().equalsIgnoreCase("User_blocked")){
						ApplicationUtils.blockDialog(_context);
					}
					else {
						errorMsg = _context.getResources().getString(
								R.string.req_failed);
					}

					ApplicationUtils.ShowMassage(_context, errorMsg);

				}

				@Override
				public void onRemoteCallComplete(Object result) {
					Log.d("", "likedislike success");
					load.setVisibility(View.GONE);

					String resp = (String) result;

					String like = "";

					try {

						// If parsing fails at once, like stays empty and likeStatus keeps the
						// value that was sent, so the item's count becomes an empty string. If
						// only the status key is missing, the new count is stored with the sent
						// status.
						JSONObject jo = new JSONObject(resp);
						like = jo.getString("likes");
						likeStatus = jo.getString("likeStatus");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The server values are stored into the tapped item, and notifyDataSetChanged
					// redraws the arrows and count from them.
					item.likes = "" + like;
					item.likeStatus = "" + likeStatus;

					notifyDataSetChanged();
					
					// The tap sound plays only after a successful update, and only when sound is
					// switched on.
					if(ApplicationUtils.isSoundOn()){
					demoPlay();
					}

				}
			}, _context).execute();
		}
	}
	
	/**
	 * Creates a new player for the tap sound on each call and starts it. The completion listener
	 * releases that player once playback ends.
	 */
	private void demoPlay(){
		
		player= MediaPlayer.create(_context, R.raw.taptap); 
	       
        player.start();
         
       
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
                
                mp.release();
                Log.d("Sound Player", "player released");
            }
        });
        Log.d("Sound Player", "Media is Playing");

	}
}
