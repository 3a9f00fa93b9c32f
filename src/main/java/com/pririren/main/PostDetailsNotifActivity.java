/*
 * Shows a single post fetched by the id passed as "mPostId". onCreate starts a "getpostdetail"
 * task, and only its success callback sets wrapperMain and calls getUiComponents to fill the
 * image, text, time, reply count and reply list. A reply typed here goes out through a
 * "post_comment" task. On success it is appended to the same reply list the adapter holds, so the
 * list and count update without a refetch. A local "custom-event-name" broadcast refreshes the
 * notification count shown on the action-bar bell, whose views are captured in
 * onCreateOptionsMenu. finish returns the post, with any added replies, to the caller as JSON.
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
import com.pririren.main.ui.ProgressBarIndeterminate;
import com.pririren.main.ui.RelativeTimeTextView;
import com.pririren.main.wrapper.AroundFeedMainWrapper;
import com.pririren.main.wrapper.AroundFeedWrapper;
import com.pririren.main.wrapper.CommentWrapper;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailsNotifActivity extends AbstractGenericActivity{
	/**
	 * Rewritten by getUiComponents and again after each successful reply post.
	 */
	private TextView commentCount;
	private ProgressBarIndeterminate progressBar;
	/**
	 * Shared by the failure callbacks; holds whichever message was shown last.
	 */
	private String errorMsg="";
	/**
	 * Null until the getpostdetail task succeeds; the click handlers, postComment and finish all
	 * read it.
	 */
	private AroundFeedWrapper wrapperMain;
	private CommentListAdapter commentAdapter;
	/**
	 * Null until onCreateOptionsMenu runs, so postComment checks it before swapping the bell for a
	 * progress view.
	 */
	private Menu menuGloble;
	/**
	 * Set with notifImg in onCreateOptionsMenu; updateHotCount does nothing while either is still
	 * null.
	 */
	private TextView ui_hot;
	private ImageView notifImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setProgressBarIndeterminateVisibility(true); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		progressBar=(ProgressBarIndeterminate)findViewById(R.id.progressBar_);
		// Only an intent with extras loads a post; without them no task runs and the layout is
		// left unfilled.
		Bundle bundle=getIntent().getExtras();
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(Html.fromHtml(" <font color='#ff6801'>around you</font>"));
		ApplicationUtils.getInstance().setContext(this);
		if(bundle!=null){
			String postId=getIntent().getStringExtra("mPostId");
			postDetails(postId);
		}
		// Registered for this activity's whole life and removed in onDestroy; every matching
		// broadcast triggers getNotifsAction.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
		      new IntentFilter("custom-event-name"));
	}
	/**
	 * Reads wrapperMain throughout, so it may only run after postDetails has stored a post, which
	 * is why it is called from that task's success callback.
	 */
	private void getUiComponents(){
		ImageView postImage=(ImageView)findViewById(R.id.detailsThumb);
		postImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The full-size dialog opens only when the post has an image URL; with none, the
				// frame is hidden below and taps do nothing.
				if(!TextUtils.isEmpty(wrapperMain.image)){
					ImageDialog dialog = new ImageDialog(PostDetailsNotifActivity.this,wrapperMain.image);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			}
		});
		FrameLayout framImag=(FrameLayout)findViewById(R.id.imageFram);
		if(TextUtils.isEmpty(wrapperMain.image))
		 framImag.setVisibility(View.GONE);
		ProgressBar progress=(ProgressBar)findViewById(R.id.loadingbar_);
		// The small spinner is shown when loading starts and hidden on both failure and
		// completion.
		ImageLoader.getInstance().displayImage(wrapperMain.image, postImage, ApplicationUtils.getInstance().getLoaderOption(), new SimpleImageLoadingListener(){
			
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
		

		EmojiconTextView postText=(EmojiconTextView)findViewById(R.id.postDescriptionTx_);
		
		try {
			// findLink turns URLs into links and colours hashtags before the text is set.
			findLink(wrapperMain.description, postText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RelativeTimeTextView timeTx=(RelativeTimeTextView )findViewById(R.id.detailsTimeAgoText);
		// The relative label is measured from createdon after ApplicationUtils converts it to the
		// device time zone.
		timeTx.setReferenceTime(ApplicationUtils.getInstance().getDateCurrentTimeZone(wrapperMain.createdon).getTime());
		commentCount=(TextView)findViewById(R.id.detailsCommentsCountText);
		String replyTag;
		// The plural is chosen only above one, so 0 replies reads " 0 reply", 1 reads " 1 reply"
		// and 2 reads " 2 replies".
		replyTag=(wrapperMain.reply.size()>1)?"replies":"reply";
		commentCount.setText(" "+wrapperMain.reply.size()+" "+replyTag);
		
		///COMMENTS GOES HERE
		ListView commentList=(ListView)findViewById(R.id.commentsLv);
		// The list sits inside a scrolling parent. ACTION_DOWN stops the parent from stealing the
		// gesture so the list scrolls itself, and ACTION_UP hands control back. Returning true
		// after forwarding to onTouchEvent marks the event consumed.
		commentList.setFocusable(false);
		commentList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			   switch (action) {
			      case MotionEvent.ACTION_DOWN:
			       // Disallow ScrollView to intercept touch events.
			         v.getParent().requestDisallowInterceptTouchEvent(true);
			      break;

			      case MotionEvent.ACTION_UP:
			        v.getParent().requestDisallowInterceptTouchEvent(false);
			      break;
			    }
			   v.onTouchEvent(event);
			   return true;
			}
			});
		final EditText comtEdt=(EditText)findViewById(R.id.replyEt);
		comtEdt.setOnTouchListener(new View.OnTouchListener() {
			

		    @Override
		    public boolean onTouch(View arg0, MotionEvent arg1) {
		        // Returns false so the field still gets the touch for focus and cursor placement.
		        comtEdt.requestLayout();
		        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
		       
		        return false;
		    }
		});
		ImageButton postCmtBtn=(ImageButton)findViewById(R.id.commentPostIb);
		// The EditText travels as the button's tag, so the click handler reads the text from the
		// clicked view.
		postCmtBtn.setTag(comtEdt);
		postCmtBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplicationUtils.getInstance().produceAnimation(v);
				EditText cometEt=(EditText)v.getTag();
				String reply=cometEt.getText().toString();
				// Blank input is ignored. The field is cleared right after the task is started,
				// without waiting for the server's answer.
				if(!TextUtils.isEmpty(reply)){
					postComment(reply);
					cometEt.setText("");
					
				}
				
				
			}
		});
		// The adapter wraps wrapperMain.reply itself; postComment adds to this same list and then
		// calls notifyMe.
		commentAdapter=new CommentListAdapter(this,wrapperMain.reply);
		commentList.setAdapter(commentAdapter);
		
	}
	/**
	 * Ignores the intent's contents; any broadcast with the registered action just refetches
	 * notifications.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  getNotifsAction();
		  }
		};
		
		/**
		 * Every exit, including the home-up and back paths, serialises the current post with Gson
		 * under "mAroundWraper" so the caller receives replies added here.
		 */
		@Override
		public void finish() {
			Intent data=new Intent();
			data.putExtra("mAroundWraper", new Gson().toJson(wrapperMain));
			setResult(RESULT_OK, data);
			super.finish();
		}
	/**
	 * Offline, only the internet error message is shown and nothing is sent.
	 */
	private void postComment(String reply) {
	    if(!ConstantUtils.cd.isConnectingToInternet()){
			
			ApplicationUtils.ShowMassage(PostDetailsNotifActivity.this, getString(R.string.error_internet));
		}else{
		// These coordinates are sent unless ApplicationUtils holds a stored LatLng, which replaces
		// both.
		double lat=26.0, lng=73.0;
		LatLng latln=ApplicationUtils.getInstance().getLatLng();
		if(latln!=null){
			lat=latln.latitude;
			lng=latln.longitude;
		}
		// Parameter order is user id, post id, reply text, latitude, longitude as strings, then an
		// empty final entry.
		String[] arr={ApplicationUtils.myUserId(),wrapperMain.post_id,reply,lat+"",lng+"",""};
		if(menuGloble != null){
			// The bell item shows a progress action view while the task runs. Both callbacks call
			// invalidateOptionsMenu, which rebuilds the menu through onCreateOptionsMenu and
			// brings the bell back.
			menuGloble.findItem(R.id.app_icon).setVisible(true)
	        .setActionView(R.layout.action_progressbar);
		}
		new CommonTask("post_comment", arr, new CompleteListener() {
			
			@Override
			public void onRemoteErrorOccur(Object error) {
				Log.d("", "postcomment failure");
	        	// A null error shows the generic req_failed text; otherwise the server's message
	        	// is shown.
	        	ErrorObj err=(ErrorObj)error;
	        	if(menuGloble != null){
	        		invalidateOptionsMenu();
	        		updateHotCount(ApplicationUtils.getInstance().getNotifCount());
	    		}
	        	if(err!=null){
	        	errorMsg=err.getMessage();
	        		// A "User_blocked" message, in any letter case, also opens the block dialog;
	        		// the toast is shown either way.
	        		if(errorMsg.equalsIgnoreCase("User_blocked")){
	        			ApplicationUtils.blockDialog(PostDetailsNotifActivity.this);
	        			
	        		}
	        	}else{
	        		errorMsg=getResources().getString(R.string.req_failed);
	        		
	        	}
	        	ApplicationUtils.ShowMassage(PostDetailsNotifActivity.this, errorMsg);
				
			}
			
			@Override
			public void onRemoteCallComplete(Object result) {
				Log.d("", "postcomment success");
				if(menuGloble != null){
	        		invalidateOptionsMenu();
	        		updateHotCount(ApplicationUtils.getInstance().getNotifCount());
					}
				
				ApplicationUtils.ShowMassage(PostDetailsNotifActivity.this, getResources().getString(R.string.comment_success));
				// The success message and sound come before parsing, so they still appear if the
				// JSON below fails to parse.
				if(ApplicationUtils.isSoundOn())
					demoPlay();
				
				try {
					JSONObject jo;
					// Keys missing from the response become "" through getkeyValue_Str rather than
					// failing.
					String jsn=(String)result;
					jo=new JSONObject(jsn);
					CommentWrapper wrapper=new CommentWrapper();
					wrapper.comment=getkeyValue_Str(jo, "message");
					wrapper.profile_icon=getkeyValue_Str(jo, "profile_icon");
					wrapper.color_code=getkeyValue_Str(jo, "color_code");
					// The timestamp is the device's current UTC time, not a value from the server.
					wrapper.createdon=ApplicationUtils.getInstance().GetUTCdatetimeAsString();
					wrapperMain.reply.add(wrapper);
					// A JSONException skips this and the count update, leaving the list as it was.
					commentAdapter.notifyMe(wrapperMain.reply);
					String replyTag;
					replyTag=(wrapperMain.reply.size()>1)?"replies":"reply";
					commentCount.setText(" "+wrapperMain.reply.size()+" "+replyTag);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}  
				
				
			}
		},PostDetailsNotifActivity.this).execute();
		}
		
		
		
	}
	/**
	 * Unescapes Java escape sequences, removes "%27" and "%22", turns "%25" into "%", links web
	 * URLs, then colours each hashtag blue. For example "Hi #news_1 %25off" becomes "Hi #news_1
	 * %off" with "#news_1" blue. Failures are only printed.
	 */
	private void findLink(String mContent,EmojiconTextView mText) {
	        try {

	            String myString = StringEscapeUtils.unescapeJava(mContent);

	            SpannableString s = new SpannableString(myString.replace("%27", "").replace("%22", "").replace("%25", "%"));
	            Linkify.addLinks(s, Linkify.WEB_URLS);
	            SpannableString hashtagintitle = s;
	            // Matches "#" followed by letters, digits, underscore or hyphen, so in "#a-b!" the
	            // span covers only "#a-b".
	            final String regexStr = "#([A-Za-z0-9_-]+)";
	            Pattern pattern = Pattern.compile(regexStr);
	            Matcher matcher = pattern.matcher(hashtagintitle);
	            while (matcher.find()) {
	                hashtagintitle.setSpan(new ForegroundColorSpan(Color.BLUE), matcher.start(), matcher.end(), 0);

	            }
	            mText.setText(hashtagintitle);
	            // Without LinkMovementMethod the URL spans added by Linkify would show but not
	            // respond to taps.
	            mText.setMovementMethod(LinkMovementMethod.getInstance());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	
	  @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			// Kept so postComment can swap the bell for a spinner; the bell views are looked up
			// again on each rebuild.
			menuGloble=menu;
	        menu.findItem(R.id.app_icon).setVisible(true);

	        View menu_hotlist = (View) menu.findItem(R.id.app_icon).getActionView();
	        

	         ui_hot    = ( TextView ) menu_hotlist.findViewById( R.id.hotlist_hot );
	         notifImg    = ( ImageView ) menu_hotlist.findViewById( R.id.hotlist_bell );
	         updateHotCount(ApplicationUtils.getInstance().getNotifCount());
			 // Built around the bell's action view and not stored; its onClick opens the
			 // notification list.
			 new MyMenuItemStuffListener(menu_hotlist) {
		            @Override public void onClick(View v) {
		            	notifIntent();
		            }
		        };
			return true;
		}
		
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle action bar item clicks here.
			
			 switch (item.getItemId()) {
		        case android.R.id.home:
		        onBackPressed();
		            return true;
		        // Consumed here without action; taps on the bell go through its action view's
		        // listener.
		        case R.id.app_icon:
		            return true;
		        default:
		            return super.onOptionsItemSelected(item);
		    }
		}
		 private void notifIntent(){
			 
			 Intent intent=new Intent(this, NotificationListActivity.class);
			 startActivity(intent);
			 // The new screen slides in from the right while this one slides out left.
			 overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		  }
		private void postDetails(String postId) {
		    
		    
		    // Offline, the message is shown and no post is ever loaded, so the layout stays empty.
		    if(!ConstantUtils.cd.isConnectingToInternet()){
				
				ApplicationUtils.ShowMassage(PostDetailsNotifActivity.this, getString(R.string.error_internet));
			}else{
			  
			    String[] arr={ postId+""};
		        progressBar.setVisibility(View.VISIBLE);
		        new CommonTask("getpostdetail", arr, new CompleteListener() {
					
					@Override
					public void onRemoteErrorOccur(Object error) {
						Log.d("", "post details failure");
						progressBar.setVisibility(View.GONE);
			        	errorMsg=getResources().getString(R.string.req_failed);
			        	ApplicationUtils.ShowMassage(PostDetailsNotifActivity.this, errorMsg);
			        	
						
					}
					
					@Override
					public void onRemoteCallComplete(Object result) {	
						progressBar.setVisibility(View.GONE);
						Log.d("", "post details successfully");
						AroundFeedMainWrapper feedWrapperMain=(AroundFeedMainWrapper)result;
						// Only the first entry of data is used; the response must contain at least
						// one post.
						wrapperMain=feedWrapperMain.data.get(0);
						getUiComponents();
						
					
					}
				}, PostDetailsNotifActivity.this).execute();
			}
		}
		
		
		
		 /**
		  * Holds the most recent sound player so onDestroy can release it.
		  */
		 MediaPlayer player;
		 /**
		  * Creates a new player on every call and releases it in its completion listener.
		  */
		 private void demoPlay() {
		        player = MediaPlayer.create(this, R.raw.taptap);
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
		 
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
		if(player!=null)
			player.release();
	}
		
	 /**
	  * A count of 0 hides the number and shows the grey logo. Any other value, for example 3,
	  * shows "3" with the orange logo. The work is posted with runOnUiThread so callers need not
	  * be on the UI thread.
	  */
	 public void updateHotCount(final int new_hot_number){
	        
		 // Before the menu has been created both views are null and the call does nothing.
		 if(ui_hot!=null&&notifImg!=null){
		    if (new_hot_number == 0) 
		        runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		                ui_hot.setVisibility(View.INVISIBLE);
		                notifImg.setImageResource(R.drawable.logo_gray_top);
		            }
		        });
		    else 
		        runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		                ui_hot.setVisibility( View.VISIBLE);
		                ui_hot.setText(Integer.toString(new_hot_number));
		                notifImg.setImageResource(R.drawable.logo_orange_top);
		            }
		        });
		 }
	    }
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Picks up counts changed while the activity was away; before the first menu creation
	        // this has no effect.
	        updateHotCount(ApplicationUtils.getInstance().getNotifCount());
	    }
	 /**
	  * Offline it does nothing. On success it stores the raw JSON, takes the count from
	  * getNotifArr after storing, saves that count and redraws the badge. Failures are only
	  * logged.
	  */
	 private void getNotifsAction(){
		 
		 if(ConstantUtils.cd.isConnectingToInternet()){
			 String [] params={""+ApplicationUtils.myUserId()};
				new CommonTask("getnotif_list", params, new CompleteListener() {
				
				@Override
				public void onRemoteErrorOccur(Object error) {
					Log.d("", "notifs failure");
				}
				
				@Override
				public void onRemoteCallComplete(Object result) {
					Log.d("", "notifs successfully");
					
					
					String json=(String)result;
					ApplicationUtils.getInstance().setNotifJson(json);
					int count=ApplicationUtils.getInstance().getNotifArr().size();
					ApplicationUtils.getInstance().setNotifCount(count);
					updateHotCount(count);
				}
			}, PostDetailsNotifActivity.this).execute();
			 
		 }
	 }
	 /**
	  * Returns "" when the key is missing or getString throws, so callers never receive null from
	  * this helper.
	  */
	 private String getkeyValue_Str(JSONObject jo,String tag){
		 String key_value = "";
		 if(jo.has(tag)){
				try {
					key_value=jo.getString(tag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		 
		 return key_value;
		
		 
	 }
}
