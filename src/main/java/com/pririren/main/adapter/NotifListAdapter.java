/*
 * Shows notifications as rows with the post text, hashtags in blue, and a summary line of the
 * post's counts such as "you have 2 likes, 1 dislike and 3 replies". getView reuses rows through
 * ViewHolder and builds the summary from each item's likes, dislikes and reply strings. notifyMe
 * swaps in a new list and redraws.
 */
package com.pririren.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pririren.main.R;
import com.pririren.main.wrapper.NotificationWrapper;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class NotifListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	List<NotificationWrapper> historyArr = null;
	
	public NotifListAdapter(Context context,
			final List<NotificationWrapper> list,boolean showCount) {
		mInflater = LayoutInflater.from(context);
		this.historyArr = list;
	}

	@Override
	public int getCount() {
		return historyArr.size();
	}

	@Override
	public NotificationWrapper getItem(int position) {
		return historyArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_notif, parent,
					false);
			holder = new ViewHolder();
			
			holder.feedTv = (EmojiconTextView) convertView
					.findViewById(R.id.postText);
			holder.notiInfoText = (TextView) convertView
			.findViewById(R.id.notiInfoText);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		final NotificationWrapper wrapper = getItem(position);

		String myString = wrapper.post;
		// Escape sequences in the post become real characters, then each hash sign followed by
		// letters, digits, underscores or hyphens is coloured blue.
		String s2 = StringEscapeUtils.unescapeJava(myString);
		try {
			// Highlight hashtags in the post text
			SpannableString hashtagintitle = new SpannableString(s2);
			Matcher matchertitle = Pattern.compile("#([A-Za-z0-9_-]+)").matcher(hashtagintitle);
			while (matchertitle.find()) {
				hashtagintitle.setSpan(new ForegroundColorSpan(Color.BLUE),
						matchertitle.start(),
						matchertitle.end(), 0);
			}
			holder.feedTv.setText(hashtagintitle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// likes, dislikes and reply must be decimal integer strings, since Integer.parseInt throws
		// NumberFormatException otherwise. A count of 0 or less adds no text, "1" uses the
		// singular and anything above 1 uses the plural.
		int commaCounter=0;
		String likeStatus="";
		if(Integer.parseInt(wrapper.likes)>1){
			likeStatus=wrapper.likes+" likes";
			commaCounter=1;
		}
		else if(wrapper.likes.equalsIgnoreCase("1")){
			likeStatus=wrapper.likes+" like";
			commaCounter=1;
		}
		
		String dislikeStatus="";
		if(Integer.parseInt(wrapper.dislikes)>1){
			// commaCounter marks that an earlier part was added, so dislikes get a leading comma;
			// 2 likes and 3 dislikes give "2 likes, 3 dislikes".
			if(commaCounter>0){
				dislikeStatus=", "+wrapper.dislikes+" dislikes";
				commaCounter=1;
			}
			else {
				dislikeStatus=wrapper.dislikes+" dislikes";
				commaCounter=1;
			}
		}
		else if(wrapper.dislikes.equalsIgnoreCase("1")){
			if(commaCounter>0){
				dislikeStatus=", "+wrapper.dislikes+" dislike";
				commaCounter=1;
			}
			else {
				dislikeStatus=wrapper.dislikes+" dislike";
				commaCounter=1;
			}
		}
		
		String replyStatus="";
		if(Integer.parseInt(wrapper.reply)>1){
			// Replies are joined with " and " after any earlier part: 1 like and 2 replies give "1
			// like and 2 replies", while 2 replies alone give "2 replies".
			if(commaCounter>0){
				replyStatus=" and "+wrapper.reply+" replies";
			}
			else{
				replyStatus=wrapper.reply+" replies";
			}
		}
		else if(wrapper.reply.equalsIgnoreCase("1")) {
			if(commaCounter>0){
				replyStatus=" and "+wrapper.reply+" reply";
			}
			else{
				replyStatus=wrapper.reply+" reply";
			}
		}
		
		String messg=""+likeStatus+dislikeStatus+replyStatus;
		
		// When no count adds text, the line is cleared so a recycled row does not keep an older
		// summary. Otherwise the parts follow "you have ".
		if(TextUtils.isEmpty(messg)){
			holder.notiInfoText.setText("");
		}
		else {
			holder.notiInfoText.setText("you have "+likeStatus+dislikeStatus+replyStatus);
		}
		

		return convertView;
	}

	public void notifyMe(List<NotificationWrapper> list) {

		this.historyArr = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		EmojiconTextView feedTv;
		TextView notiInfoText;
		
	}
}
