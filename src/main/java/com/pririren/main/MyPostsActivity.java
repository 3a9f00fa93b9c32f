/*
 * Shows a paged feed in one of three modes chosen by the "mTitle" extra: the user's posts, the
 * user's replies, or, for any other title, the posts of a group whose id is that title. Each mode
 * has a loader method that checks the connection and runs a CommonTask with the user id, a refresh
 * flag and a page number. On success the loader updates totalPages and hands a list held by
 * ApplicationUtils to the shared adapter. Pull-to-refresh restarts at page 1, and reaching the
 * list end asks for the next page; these paths share pageCount, totalPages and title. Results from
 * the details and create screens patch or reload the list, and a local broadcast refreshes the
 * notification badge in the action bar.
 */
package com.pririren.main;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pririren.main.adapter.FeedListAdapter;
import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.task.ErrorObj;
import com.pririren.main.ui.ButtonFloat;
import com.pririren.main.ui.ProgressBarIndeterminate;
import com.pririren.main.ui.SnackBar;
import com.pririren.main.wrapper.AroundFeedMainWrapper;
import com.pririren.main.wrapper.AroundFeedWrapper;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyPostsActivity extends AbstractGenericActivity
{
	private ProgressBarIndeterminate progressBar;
	private ListView feedLv;
	private PullToRefreshListView pullListView;
	/**
	 * title starts empty and is replaced by the "mTitle" extra when extras exist; every mode check
	 * compares it ignoring case.
	 */
	private String errorMsg = "", title = "";
	/**
	 * pageCount is the last page asked for, and totalPages is the bound taken from the server's
	 * total_pages. index is the adapter position of the post opened in the details screen, so that
	 * screen's result can replace that entry.
	 */
	private int pageCount = 1, totalPages = 1, index = 0;
	private FeedListAdapter adapter;
	private ButtonFloat addButton;
	private TextView ui_hot;
	private ImageView notifImg;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) 
	{
		setProgressBarIndeterminateVisibility(true);
		super.onCreate(savedInstanceState);
		// Both shared lists are emptied before any request, and the success callbacks read these
		// lists afterwards.
		ApplicationUtils.getInstance().getReplyList().clear();
		ApplicationUtils.getInstance().getMyPostList().clear();
		
		Bundle b = getIntent().getExtras();
		if(b != null)
		{
			title = b.getString("mTitle");
		}
		
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(Html.fromHtml(" <font color='#ff6801'>me me me</font>"));
		// This must run before the mode switch below, because it creates addButton and the adapter
		// that the loaders use.
		getUiComponents();
		
		// Only the group mode shows the float button. Every first load sends flag "no", asks for
		// page 1 and shows the progress bar.
		if (title.equalsIgnoreCase("My Posts"))
		{
			addButton.setVisibility(View.GONE);
			myFeedAction(1, "no", true);
		}
		else if (title.equalsIgnoreCase("My Replies"))
		{
			addButton.setVisibility(View.GONE);
			myReplyFeedAction(1, "no", true);
		}
		else
		{
			addButton.setVisibility(View.VISIBLE);
			getHashList(1, "no", true);
		}
		
		// The receiver registered here is removed in onDestroy, and each "custom-event-name"
		// broadcast triggers a notification fetch.
		ApplicationUtils.getInstance().setContext(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
	}
	
	private void getUiComponents() 
	{
		setContentView(R.layout.fragment_aroundyou);
		progressBar = (ProgressBarIndeterminate) findViewById(R.id.progressBarIndeterminate);
		// The adapter starts on the my-posts list; each loader later passes it, through notifyMe,
		// the list its mode reads.
		adapter = new FeedListAdapter(MyPostsActivity.this, ApplicationUtils.getInstance().getMyPostList(), true);
		pullListView = (PullToRefreshListView) findViewById(R.id.feedsLv);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) 
            {
                // The label is the current date and time in abbreviated form, shown as the
                // last-updated text of the pull header.
                String label = DateUtils.formatDateTime(MyPostsActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                try
                {
                	// A refresh resets paging to 1 and sends flag "yes" without the centre
                	// progress bar. Exceptions from the loaders are printed and ignored.
                	pageCount = 1;
                	if (title.equalsIgnoreCase("My Posts"))
            		{
                		myFeedAction(pageCount, "yes", false);
            		}
                	else if (title.equalsIgnoreCase("My Replies"))
            		{
                		myReplyFeedAction(pageCount, "yes", false);
            		}
                	else
            		{
                		getHashList(pageCount, "yes", false);
                	}
                }
                catch (Exception e) 
                {
					e.printStackTrace();
				}
            }
        });

        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() 
        {
            @Override
            public void onLastItemVisible() 
            {
            	// pageCount is bumped on every visit to the list end, even past totalPages, and
            	// only pages up to totalPages are requested. With totalPages = 3, pages 2 and 3
            	// are fetched, then further scrolls only raise the count until a refresh resets it
            	// to 1. A later page not loaded sets it back, so that page is asked for again.
            	pageCount = pageCount + 1;
                if(pageCount <= totalPages)
                {
                	if (title.equalsIgnoreCase("My Posts"))
                	{
                		myFeedAction(pageCount, "no", false);
                	}
                	else if (title.equalsIgnoreCase("My Replies"))
                	{
                		myReplyFeedAction(pageCount, "no", false);
                	}
                	else
                	{
                		getHashList(pageCount, "no", false);
                	}
                }
            }
        });
        feedLv = pullListView.getRefreshableView();
        feedLv.setAdapter(adapter);
        feedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The clicked position is one more than the adapter index, so both the stored
				// index and the item lookup subtract one; position 3 reads adapter item 2.
				index = position - 1;
				Intent in = new Intent(MyPostsActivity.this, PostDetailsActivity.class);
				final Gson gson = new Gson();
				String jsonMyObject = gson.toJson(adapter.getItem(position - 1));
				in.putExtra("myObject", jsonMyObject);
				// A title made only of digits is forwarded as grpID; "My Posts" and "My Replies"
				// never match.
				if(TextUtils.isDigitsOnly(title))
				{
					in.putExtra("grpID", title);
				}				
				// The details screen is started for a result, so an edited post can be written
				// back at index in onActivityResult.
				startActivityForResult(in, ConstantUtils.REQUEST_CODE_ADDCOMMENT);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
        addButton = (ButtonFloat) findViewById(R.id.btnCreateInGrp);
        addButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent in = new Intent(MyPostsActivity.this, CreatePostActivity.class);
				// The title goes out as groupId; this button is visible only in the group mode.
				in.putExtra("groupId", title);
				startActivityForResult(in, ConstantUtils.REQUEST_CODE_ADDPOST);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	
	/**
	 * Loads one page of the user's own posts. Offline, it shows an error, steps pageCount back and
	 * ends any refresh animation. Otherwise it sends the user id, flag and page to "getmyallposts"
	 * and handles the outcome in the listener. The parameter pageCount shadows the field, so the
	 * field is written through this or MyPostsActivity.this.
	 */
	private void myFeedAction(final int pageCount, String flag, boolean isProgress) 
	{
		if (!ConstantUtils.cd.isConnectingToInternet()) 
		{
			ApplicationUtils.ShowMassage(this, getString(R.string.error_internet));
			// A later page not loaded is asked for again at the list's next end.
			this.pageCount = Math.max(1, pageCount - 1);
			try 
			{
				// Any exception from ending the refresh is printed and ignored, so the offline
				// path still completes.
				pullListView.onRefreshComplete();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else 
		{
			// Each value becomes a String by concatenation with "", which fills the String array
			// that CommonTask takes.
			final String params[] = { "" + ApplicationUtils.myUserId(), "" + flag, "" + pageCount };
			if (isProgress) 
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			new CommonTask("getmyallposts", params, new CompleteListener() 
			{
				@Override
				public void onRemoteErrorOccur(Object result) 
				{					
					Log.d("", "myPosts failure");
					progressBar.setVisibility(View.GONE);
					try 
					{
						pullListView.onRefreshComplete();
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					// The floor of 1 keeps a failed page 1 at 1 instead of 0, while a failed page
					// 3 sets pageCount to 2.
					MyPostsActivity.this.pageCount = Math.max(1, pageCount - 1);
					ErrorObj msg = (ErrorObj) result;
					// A "User_blocked" message, compared ignoring case, also opens the block
					// dialog. The generic request-failed text is shown for every failure.
					if (msg.getMessage().equalsIgnoreCase("User_blocked"))
					{
						ApplicationUtils.blockDialog(MyPostsActivity.this);
					}
					errorMsg = MyPostsActivity.this.getResources().getString(R.string.req_failed);
					ApplicationUtils.ShowMassage(MyPostsActivity.this, errorMsg);
				}

				@Override
				public void onRemoteCallComplete(Object result) 
				{
					progressBar.setVisibility(View.GONE);
					Log.d("", "myPosts successfully");
					AroundFeedMainWrapper feedWrapperMain = ((AroundFeedMainWrapper) result);
					// totalPages is replaced only when the response carries a non-empty
					// total_pages. Otherwise the previous bound stays and keeps limiting list-end
					// paging.
					if(!TextUtils.isEmpty(feedWrapperMain.total_pages))
					{
						totalPages = Integer.parseInt(feedWrapperMain.total_pages);
					}
					try 
					{
						pullListView.onRefreshComplete();
						// The adapter is given the shared list, not data taken from result. If
						// that list is empty after loading, a snack bar says so.
						ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getMyPostList();
						adapter.notifyMe(arr);
						if(arr.size() > 0)
						{
							
						}
						else
						{
							showSnack("Your posts are not available yet!");
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}, MyPostsActivity.this).execute();
		}
	}
	
	/**
	 * Follows the same flow as myFeedAction against "getmyreplyposts", with the same offline
	 * handling, pageCount rollback and totalPages update. On success it shows the reply list.
	 */
	private void myReplyFeedAction(final int pageCount, String flag, boolean isProgress) 
	{
		if (!ConstantUtils.cd.isConnectingToInternet())
		{
			ApplicationUtils.ShowMassage(this, getString(R.string.error_internet));
			this.pageCount = Math.max(1, pageCount - 1);
			try 
			{
				pullListView.onRefreshComplete();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else 
		{
			final String params[] = { "" + ApplicationUtils.myUserId(), "" + flag, "" + pageCount };
			if (isProgress) 
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			new CommonTask("getmyreplyposts", params, new CompleteListener() 
			{
				@Override
				public void onRemoteErrorOccur(Object result) 
				{					
					Log.d("", "myReplies failure");
					progressBar.setVisibility(View.GONE);
					try 
					{
						pullListView.onRefreshComplete();
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					MyPostsActivity.this.pageCount = Math.max(1, pageCount - 1);
					ErrorObj msg = (ErrorObj) result;
					if (msg.getMessage().equalsIgnoreCase("User_blocked"))
					{
						ApplicationUtils.blockDialog(MyPostsActivity.this);
					}
					errorMsg = MyPostsActivity.this.getResources().getString(R.string.req_failed);
					ApplicationUtils.ShowMassage(MyPostsActivity.this, errorMsg);
				}

				@Override
				public void onRemoteCallComplete(Object result) 
				{
					progressBar.setVisibility(View.GONE);
					Log.d("", "myReplies successfully");
					AroundFeedMainWrapper feedWrapperMain = ((AroundFeedMainWrapper) result);
					if(!TextUtils.isEmpty(feedWrapperMain.total_pages))
					{
						totalPages = Integer.parseInt(feedWrapperMain.total_pages);
					}
					try 
					{
						pullListView.onRefreshComplete();
						ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getReplyList();
						adapter.notifyMe(arr);
						if(arr.size() > 0)
						{
							
						}
						else
						{
							showSnack("You didn\u2019t reply yet!");
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}, MyPostsActivity.this).execute();
		}
	}
	
	/**
	 * Loads a page of group posts. The parameters start with title as the group and end with the
	 * user id, in a different order from the other two loaders. On success it shows the reply
	 * list, the same list the My Replies mode reads.
	 */
	private void getHashList(final int pageCount, String flag, boolean isProgress) 
	{
		if (!ConstantUtils.cd.isConnectingToInternet()) 
		{
			ApplicationUtils.ShowMassage(this, getString(R.string.error_internet));
			this.pageCount = Math.max(1, pageCount - 1);
			try
			{
				pullListView.onRefreshComplete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else 
		{
			final String params[] = { "" + title, "" + flag, "" + pageCount, "" + ApplicationUtils.myUserId() };
			if (isProgress) 
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			new CommonTask("hashtaglist", params, new CompleteListener() {
				@Override
				public void onRemoteErrorOccur(Object result) 
				{
					Log.d("", "hashtag list failure");
					progressBar.setVisibility(View.GONE);
					try 
					{
						pullListView.onRefreshComplete();
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					MyPostsActivity.this.pageCount = Math.max(1, pageCount - 1);
					ErrorObj msg = (ErrorObj) result;
					if (msg.getMessage().equalsIgnoreCase("User_blocked"))
					{
						ApplicationUtils.blockDialog(MyPostsActivity.this);
					}
					errorMsg = MyPostsActivity.this.getResources().getString(R.string.req_failed);
					ApplicationUtils.ShowMassage(MyPostsActivity.this, errorMsg);
				}

				@Override
				public void onRemoteCallComplete(Object result) 
				{
					progressBar.setVisibility(View.GONE);
					Log.d("", "hashtag list successfully");
					AroundFeedMainWrapper feedWrapperMain = ((AroundFeedMainWrapper) result);
					if(!TextUtils.isEmpty(feedWrapperMain.total_pages))
					{
						totalPages = Integer.parseInt(feedWrapperMain.total_pages);
					}
					try 
					{
						pullListView.onRefreshComplete();
						ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getReplyList();
						adapter.notifyMe(arr);
						if(arr.size() > 0)
						{
							
						}
						else
						{
							showSnack("no posts in this group yet!");
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}, MyPostsActivity.this).execute();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		
	    // Notification Handling
	    View menu_hotlist = menu.findItem(R.id.app_icon).getActionView();
	    ui_hot            = (TextView) menu_hotlist.findViewById(R.id.hotlist_hot);
	    notifImg          = (ImageView) menu_hotlist.findViewById(R.id.hotlist_bell);
	    updateHotCount(ApplicationUtils.getInstance().getNotifCount());
		
	    // Setup the onClickListener
	    new MyMenuItemStuffListener(menu_hotlist)
	    {
	    	@Override
	    	public void onClick(View v)
	    	{
	    		notifIntent();
	    	}
	    };
		return super.onCreateOptionsMenu(menu);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			// The home arrow acts like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void notifIntent() 
	{
		Intent in = new Intent(MyPostsActivity.this, NotificationListActivity.class);
		startActivity(in);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) 
		{
			// A created post reloads the group list from page 1 with flag "yes". Only the group
			// mode shows the create button, so only that mode reaches this case.
			case ConstantUtils.REQUEST_CODE_ADDPOST: // Create Post
				if (resultCode == RESULT_OK) 
				{
					try 
					{
						pageCount = 1;
						getHashList(pageCount, "yes", false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
				
			case ConstantUtils.REQUEST_CODE_ADDCOMMENT: // Post Details
				// The details screen returns the post as JSON under "mAroundWraper". It replaces
				// the entry at index, which was recorded on click. My Posts writes to the my-posts
				// list, and both other modes write to the reply list.
				if (resultCode == RESULT_OK && data != null) 
				{
					String jsonMyObject = data.getStringExtra("mAroundWraper");
					AroundFeedWrapper arndWrap = new Gson().fromJson(jsonMyObject, AroundFeedWrapper.class);
					
					if (title.equalsIgnoreCase("My Posts"))
					{
						ApplicationUtils.getInstance().getMyPostList().set(index, arndWrap);
						ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getMyPostList();
						adapter.notifyMe(arr); 
					}
					else if (title.equalsIgnoreCase("My Replies")) 
					{
						ApplicationUtils.getInstance().getReplyList().set(index, arndWrap);
						ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getReplyList();
						adapter.notifyMe(arr);
					}
					else
					{
						ApplicationUtils.getInstance().getReplyList().set(index, arndWrap);
						ArrayList<AroundFeedWrapper> arr = ApplicationUtils.getInstance().getReplyList();
						adapter.notifyMe(arr);
					}
				}
				break;

			default:
				break;
		}		
	}
	
	/**
	 * The OK action's listener does nothing, so the snack bar only carries the message. Exceptions
	 * while showing it are printed.
	 */
	private void showSnack(String msg) 
	{
		try
		{	
			SnackBar snack = new SnackBar(MyPostsActivity.this, "" + msg, "OK", new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					
				}
			});
			snack.show();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns early until onCreateOptionsMenu has found the badge views, so a call from onResume
	 * before the menu exists does nothing. The change is posted through runOnUiThread, so callers
	 * on any thread can use it.
	 */
	public void updateHotCount(final int new_hot_number) 
	{
		if (ui_hot == null)
			return;
		if (notifImg == null)
			return;
		
		this.runOnUiThread(new Runnable() 
		{
	        public void run() 
	        {
	        	// Zero hides the number and shows the gray logo; any other count, negatives
	        	// included, shows the number with the orange logo.
	        	if(new_hot_number == 0) 
	        	{
	        		ui_hot.setVisibility(View.INVISIBLE);
	        		notifImg.setImageResource(R.drawable.logo_gray_top);
	        	}
	        	else 
	        	{
	        		ui_hot.setVisibility(View.VISIBLE);	        		
	        		ui_hot.setText(Integer.toString(new_hot_number));
	        		notifImg.setImageResource(R.drawable.logo_orange_top);
	        	}
	        }
	    });
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Resuming redraws the badge from the count stored in ApplicationUtils.
		updateHotCount(ApplicationUtils.getInstance().getNotifCount());
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	// refresh the notification count on broadcast
	    	getNotifsAction();
	    }
	};
	
	/**
	 * Fetches the user's notification list and stores the raw JSON. It then takes the size of the
	 * parsed array as the count, saves it and redraws the badge. Offline it does nothing, and
	 * failures are only logged.
	 */
	private void getNotifsAction() 
	{
        if(ConstantUtils.cd.isConnectingToInternet()) // If no internet, dont do anything
        {
            final String[] params = {
                    "" + ApplicationUtils.myUserId(), 
                    };
            
            new CommonTask("getnotif_list", params, new CompleteListener() 
            {
                @Override
                public void onRemoteErrorOccur(Object result) 
                {                    
                    Log.d("","notifs failure"); 
                }

                @Override
                public void onRemoteCallComplete(Object result) 
                {
                    Log.d("","notifs successfully");  
                    String json = (String) result;
                    ApplicationUtils.getInstance().setNotifJson(json); // Parse notif
                    // The count is read back from ApplicationUtils after setNotifJson, not taken
                    // from result, so it is the size of the array that setNotifJson produced.
                    final int count  = ApplicationUtils.getInstance().getNotifArr().size();
                    ApplicationUtils.getInstance().setNotifCount(count);
                    updateHotCount(count);
                }
            }, 
            MyPostsActivity.this).execute();
        } 
    }  
	
	@Override
	protected void onDestroy() 
	{
		// Unregistering before super.onDestroy matches the registration in onCreate, so this
		// activity gets no broadcasts after it is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
}
