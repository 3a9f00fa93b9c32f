/*
 * Shows one feed post and lets the user reply to it. The post arrives as JSON in the "myObject"
 * extra and becomes wrapperMain, which getUiComponents then reads, so it must be parsed first.
 * Each reply that posts successfully is added to wrapperMain.reply, the list view and counter are
 * refreshed, and finish hands the whole updated post back to the caller as JSON. The action-bar
 * notification badge is redrawn from the shared count on resume, after each comment request, and
 * after a "custom-event-name" local broadcast fetches the notifications again.
 */
package com.pririren.main;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pririren.main.adapter.CommentListAdapter;
import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.task.ErrorObj;
import com.pririren.main.ui.RelativeTimeTextView;
import com.pririren.main.wrapper.AroundFeedWrapper;
import com.pririren.main.wrapper.CommentWrapper;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailsActivity extends AbstractGenericActivity {
	/**
	 * The post being shown; it is created from the intent extra and is the list that new replies
	 * are appended to.
	 */
	private AroundFeedWrapper wrapperMain;
	private String errorMsg = "";
	private CommentListAdapter commentAdapter;
	private TextView commentCount;
	private Menu menuGloble;
	private TextView ui_hot;
	private ImageView notifImg;
	MediaPlayer player;
	/**
	 * Sent as the last argument of "post_comment"; stays empty unless the intent has a "grpID"
	 * extra.
	 */
	private String groupId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setProgressBarIndeterminateVisibility(true); 
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String json = getIntent().getStringExtra("myObject");
			Gson gson = new Gson();
			wrapperMain = gson.fromJson(json, AroundFeedWrapper.class);
			if(bundle.containsKey("grpID")){
				groupId = getIntent().getStringExtra("grpID");
			}
		}

		ActionBar actionBar = getActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(
				Html.fromHtml(" <font color='#ff6801'>around you</font>"));
		getUiComponents();

		ApplicationUtils.getInstance().setContext(PostDetailsActivity.this);

		// Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
		// this activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("custom-event-name"));
		}

	private void getUiComponents() {

		setContentView(R.layout.activity_details);
		final ImageView postImage = (ImageView) findViewById(R.id.detailsThumb);
		
		postImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ImageDialog dialog = new ImageDialog(PostDetailsActivity.this,wrapperMain.image);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			
			}});
		
		final FrameLayout framImag = (FrameLayout)findViewById(R.id.imageFram);
		// A post with no image URL hides the whole image frame, spinner included.
		if(TextUtils.isEmpty(wrapperMain.image)){
			framImag.setVisibility(View.GONE);
		}

		final ProgressBar progress = (ProgressBar) findViewById(R.id.loadingbar_);
		ImageLoader.getInstance().displayImage(wrapperMain.image,
				postImage, ApplicationUtils.getInstance().getLoaderOption(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progress.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progress.setVisibility(View.GONE);
					}
				});

		EmojiconTextView postText = (EmojiconTextView) findViewById(R.id.postDescriptionTx_);
		try {
						// findLink already catches its own exceptions, so this outer catch is a
						// second guard.
						findLink(wrapperMain.description, postText);
					
		} catch (Exception e1) {
			
			e1.printStackTrace();
		}

		RelativeTimeTextView timeTx = (RelativeTimeTextView) findViewById(R.id.detailsTimeAgoText);
		// createdon is turned into a Date by the helper; the view takes its epoch milliseconds and
		// shows the time relative to now.
		timeTx.setReferenceTime(ApplicationUtils.getInstance().getDateCurrentTimeZone(wrapperMain.createdon).getTime());
		
		commentCount = (TextView) findViewById(R.id.detailsCommentsCountText);
		String replyTag = "reply";
		// Plural only above one: 0 gives " 0 reply", 1 gives " 1 reply", 2 gives " 2 replies". The
		// same rule is repeated after a successful post.
		if(wrapperMain.reply.size()>1){
			replyTag="replies";
			}
		commentCount.setText(" "
				+ wrapperMain.reply.size()+" "+replyTag);
		
		ListView commentList = (ListView) findViewById(R.id.commentsLv);
		commentList.setFocusable(false);
		// The list sits inside a scrolling parent. Blocking the parent on ACTION_DOWN and
		// releasing it on ACTION_UP lets the list scroll on its own. The event is then passed to
		// the list directly and true is returned, so it is consumed.
		commentList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				   switch (action) 
				      {
				      case MotionEvent.ACTION_DOWN:
				         // Disallow the parent to intercept touch events.
				         v.getParent().requestDisallowInterceptTouchEvent(true);
				         break;

				      case MotionEvent.ACTION_UP:
				         // Allow the parent to intercept touch events.
				         v.getParent().requestDisallowInterceptTouchEvent(false);
				         break;
				      }

				      // Handle ListView touch events.
				      v.onTouchEvent(event);
				      return true;
			}});
		final EditText comtEdt =(EditText)findViewById(R.id.replyEt);
		comtEdt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				comtEdt.requestLayout();
	            // Returns false so the EditText still handles the touch itself, for focus and
	            // cursor placement.
	            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
			return false;
			}});
		ImageButton postCmtBtn = (ImageButton)findViewById(R.id.commentPostIb);
		// The button carries its EditText as a tag, and the click handler reads the text back
		// through getTag.
		postCmtBtn.setTag(comtEdt);
		postCmtBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplicationUtils.getInstance().produceAnimation(v);
				EditText cometEt = (EditText)v.getTag();
				final String reply = cometEt.getText().toString();
				// Empty input sends nothing. The field is cleared as soon as the request starts,
				// before its result is known.
				if(!TextUtils.isEmpty(reply)){
					postComment(reply);
					
					cometEt.setText("");
				}
			}
		});
		
		commentAdapter = new CommentListAdapter(PostDetailsActivity.this, wrapperMain.reply);
		commentList.setAdapter(commentAdapter);
	}


	@Override
	public void finish() {
		Intent data = new Intent();

		// Always returns RESULT_OK together with the post, replies added here included, under the
		// key "mAroundWraper", even when nothing changed.
		data.putExtra("mAroundWraper", new Gson().toJson(wrapperMain)); 		
		setResult(RESULT_OK, data); 

		super.finish();
	}
	
	private void postComment(String reply){
		// Offline, only a message is shown and no request is made.
		if (!ConstantUtils.cd.isConnectingToInternet()) {
			ApplicationUtils.ShowMassage(PostDetailsActivity.this,getString(R.string.error_internet));

		} else {
			// Fallback coordinates, used only when the helper has no location.
			double lat = 26.0;
			double lng = 73.0;
			LatLng latln = ApplicationUtils.getInstance().getLatLng();
			if(latln!=null){
				lat = latln.latitude;
				lng = latln.longitude;
			}
			
			// Order of the request arguments: user id, post id, reply text, latitude, longitude,
			// group id. Coordinates are sent as Java double strings, for example "26.0".
			String[] arr = {ApplicationUtils.myUserId(),wrapperMain.post_id,reply,""+lat,""+lng,groupId};
			if(menuGloble!=null){
	            // Shows a progress view in the menu icon while the request runs. Both callbacks
	            // build the options menu again, which brings the live bell back. This is skipped
	            // before the options menu exists.
	            menuGloble.findItem(R.id.app_icon)
                .setVisible(true).setActionView(R.layout.action_progressbar);
           }
			new CommonTask("post_comment", arr,
					new CompleteListener() {

				@Override
				public void onRemoteErrorOccur(Object error) {
					Log.d("","post comment failure");
					ErrorObj err = (ErrorObj) error;
					 if(menuGloble!=null){ 
					invalidateOptionsMenu();
					 }
					// The badge is refreshed on failure even when no menu exists; updateHotCount
					// simply returns if its views are missing.
					updateHotCount(ApplicationUtils.getInstance().getNotifCount());
					if (err != null) {
						errorMsg = err.getMessage();
						// A "User_blocked" message, in any letter case, opens the block dialog,
						// and the message is still shown afterwards.
						if (errorMsg
								.equalsIgnoreCase("User_blocked")) {
							ApplicationUtils.blockDialog(PostDetailsActivity.this);
						}
					} else {
						errorMsg = getResources().getString(R.string.req_failed);
					}
					ApplicationUtils.ShowMassage(PostDetailsActivity.this, errorMsg);
				}

				@Override
				public void onRemoteCallComplete(Object result) {
					Log.d("","postcomment success");
				   if(menuGloble!=null){ 
		            invalidateOptionsMenu();
				    updateHotCount(ApplicationUtils.getInstance().getNotifCount());
				   }
					ApplicationUtils.ShowMassage(PostDetailsActivity.this, getResources().getString(R.string.comment_success));
					if(ApplicationUtils.isSoundOn()){
						demoPlay();
					}
					try {
						// The result is read as a JSON string. Missing keys become "" through
						// getkeyValue_Str. The timestamp is the local current UTC time, not a
						// value from the response.
						String jsn = (String)result;
						JSONObject jo = new JSONObject(jsn);
						CommentWrapper wrapper = new CommentWrapper();
						wrapper.comment = getkeyValue_Str(jo, "message");
						wrapper.profile_icon = getkeyValue_Str(jo, "profile_icon");
						wrapper.color_code = getkeyValue_Str(jo, "color_code");
						wrapper.createdon = ApplicationUtils.getInstance().GetUTCdatetimeAsString();
						wrapperMain.reply.add(wrapper);
						
						// The adapter already holds this same list, so only a refresh is needed to
						// show the new row.
						commentAdapter.notifyMe(wrapperMain.reply);
						String replyTag = "reply";
						if(wrapperMain.reply.size()>1){
							replyTag="replies";
							}
						commentCount.setText(" "
								+ wrapperMain.reply.size()+" "+replyTag);
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}

			}, PostDetailsActivity.this).execute();
		}
	}
	
	/**
	 * Unescapes Java escapes, removes "%27" and "%22", turns "%25" into "%", makes web URLs
	 * clickable and colours hashtags blue. Because "%25" is replaced last, "%2527" has no "%27" in
	 * it at first and ends up as "%27".
	 */
	private void findLink(String mContent, EmojiconTextView  mText) {
		
		try {
			String myString = StringEscapeUtils.unescapeJava(mContent);
			
			SpannableString s = new SpannableString(
					myString.replace("%27", "").replace("%22", "").replace("%25", "%"));
			Linkify.addLinks(s, Linkify.WEB_URLS);
			SpannableString hashtagintitle = s;
	        // A hashtag is "#" followed by letters, digits, "_" or "-". In "Hi #fun_1!" the span
	        // covers "#fun_1" and stops at "!". These spans only add colour and cannot be tapped.
	        Pattern p = Pattern.compile("#([A-Za-z0-9_-]+)");
	       Matcher m = p.matcher(hashtagintitle);
	 
	        while (m.find()) {
	            hashtagintitle.setSpan(new ForegroundColorSpan(Color.BLUE), m.start(), m.end(), 0);
	        }
	        mText.setText(hashtagintitle);
			// Needed so the URL spans from Linkify react to taps.
			mText.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	            
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		// Kept so postComment can swap in the progress view; it stays null until the menu is first
		// built.
		menuGloble = menu;
		menu.findItem(R.id.app_icon).setVisible(true);
		View menu_hotlist = menu.findItem( R.id.app_icon).getActionView();

		// These views are created again on every invalidateOptionsMenu, and updateHotCount does
		// nothing until they exist.
		ui_hot    = (TextView) menu_hotlist.findViewById(R.id.hotlist_hot);
		notifImg = (ImageView)menu_hotlist.findViewById(R.id.hotlist_bell);
		updateHotCount(ApplicationUtils.getInstance().getNotifCount());

		new MyMenuItemStuffListener(menu_hotlist) {

			@Override 
			public void onClick(View v) {
				notifIntent();
			}
		};

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();

			break;

		// Consumed without action, because taps on the badge go through the listener attached to
		// its action view.
		case R.id.app_icon:
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	private void notifIntent() {
		Intent intent = new Intent(this, NotificationListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	private void demoPlay(){
		
		
		// Each call replaces the player field. The completion listener frees the finished player,
		// and onDestroy frees whatever the field holds last.
		player=MediaPlayer.create(this, R.raw.taptap);
		player.start();
		
		// release the player once the sound has finished
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  		
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				Log.d("Sound Player","player released");
			}
		});
		
		Log.d("Sound Player", "Media is Playing");
	}

	// Reloads the notifications when a notification broadcast arrives
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			getNotifsAction();
		}
	};


	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
		// Realease the player to free system resources
				if (player != null)
					player.release();
		
	}


	public void updateHotCount(final int new_hot_number) {
		// Before the options menu exists there is nothing to update, so any count passed in is
		// ignored.
		if (null == this.ui_hot || null == this.notifImg)
			return;

		// Run on the UI thread because it is also called from request callbacks.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Zero hides the number and shows the grey logo. Any other value, for example 3,
				// shows "3" next to the orange logo.
				if (new_hot_number == 0){ 
					ui_hot.setVisibility(View.INVISIBLE);
					notifImg.setImageResource(R.drawable.logo_gray_top);
				}
				else {
					ui_hot.setVisibility(View.VISIBLE);
					ui_hot.setText(Integer.toString(new_hot_number));
					notifImg.setImageResource(R.drawable.logo_orange_top);
				}
			}});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// get notifications number
		updateHotCount(ApplicationUtils.getInstance().getNotifCount());

	}

	private void getNotifsAction() {
		// Offline, nothing happens and the badge keeps its old count.
		if (ConstantUtils.cd.isConnectingToInternet()) {
			String arr[] = { ""  + ApplicationUtils.myUserId() };
			new CommonTask("getnotif_list", arr, new CompleteListener() {

				@Override
				public void onRemoteErrorOccur(Object error) {
					Log.d("","notifs failure");
				   
				}

				@Override
				public void onRemoteCallComplete(Object result) {

					Log.d("","notifs successfully");
				   String json=(String)result;
				   ApplicationUtils.getInstance().setNotifJson(json);
				   // The new count is the size of the array the helper builds from the JSON just
				   // stored, so the JSON must be saved before it is read.
				   int count = ApplicationUtils.getInstance()
		                    .getNotifArr().size();
				   ApplicationUtils.getInstance().setNotifCount(count);
				   // update the notification badge
		            updateHotCount(count);
				}

			}, PostDetailsActivity.this).execute();
		}
	}
	/**
	 * Returns "" when the key is missing or getString throws. With {"message":"hi"}, "message"
	 * gives "hi" and "color_code" gives "".
	 */
	private String getkeyValue_Str(JSONObject jo, String tag){
		String key_value = "";
		if (jo.has(tag)) {
			try {
				key_value = jo.getString(tag);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return key_value;
	}
}
