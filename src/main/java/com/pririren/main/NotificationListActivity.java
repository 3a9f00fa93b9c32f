/*
 * Shows the user's notifications in a pull-to-refresh list and opens a post's details when a row
 * is tapped. On creation it clears shared reply and post lists and resets the notification count.
 * If unseen notifications are held in ApplicationUtils, it sends their stored JSON to the
 * "notificationseen" task. Loading goes through getNotifsAction: online, it calls "getnotif_list",
 * marks the returned JSON as seen, clears the shared count and badge, then reads rows from the
 * local database; offline, it reads the database straight away. A local "custom-event-name"
 * broadcast re-runs the load, registered in onCreate and unregistered in onDestroy.
 */
package com.pririren.main;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pririren.db.DBAdapter;
import com.pririren.main.adapter.NotifListAdapter;
import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.ui.ProgressBarIndeterminate;
import com.pririren.main.ui.SnackBar;
import com.pririren.main.wrapper.NotificationWrapper;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NotificationListActivity extends AbstractGenericActivity {
	
	private PullToRefreshListView pullListView;
	private ListView feedLv;
	private ProgressBarIndeterminate progressBar;
	private TextView ui_hot;
	/**
	 * Holds the last failure text shown to the user; it is only set on the seen-task error path.
	 */
	private String errorMsg = "";
	private NotifListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setProgressBarIndeterminateVisibility(true);
		super.onCreate(savedInstanceState);
		ApplicationUtils.getInstance().getReplyList().clear();
		ApplicationUtils.getInstance().getMyPostList().clear();
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Html.fromHtml(" <font color='#ff6801'>notification</font>"));
        
        // Must run before setNotifSeenAction, whose callbacks touch progressBar and pullListView;
        // it also starts the first notification load.
        getUiComponents();
        
        ApplicationUtils.getInstance().setNotifCount(0);
        if(ApplicationUtils.getInstance().getNotifArr().size()>0){
        	setNotifSeenAction(ApplicationUtils.getInstance().getNotifJson());
        }
        
        // Makes this activity the current context held by ApplicationUtils.
        ApplicationUtils.getInstance().setContext(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
		      new IntentFilter("custom-event-name"));
	}
	
	private void getUiComponents(){
		setContentView(R.layout.fragment_aroundyou);
		progressBar = (ProgressBarIndeterminate) findViewById(R.id.progressBarIndeterminate);
		pullListView = (PullToRefreshListView) findViewById(R.id.feedsLv);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds an abbreviated date-and-time label from the current clock for the "last
				// updated" line.
				String label = DateUtils.formatDateTime(NotificationListActivity.this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The pull gesture does not reload data; it only updates the label and ends the
				// refresh animation 1000 ms later through a Handler on the calling thread.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullListView.onRefreshComplete();
					}
				}, 1000);
			}
		});
        
        feedLv = pullListView.getRefreshableView();
        feedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        		// position is shifted by one for the pull-to-refresh header
        		String postId = adapter.getItem(position-1).post_id;
                
				Intent intent = new Intent(NotificationListActivity.this,PostDetailsNotifActivity.class);
    			intent.putExtra("mPostId", postId);
    			startActivity(intent);
    			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                
        	}
		});
        
        getNotifsAction();
	}
	/**
	 * Offline, this shows the internet error and stops any refresh animation; online, it sends the
	 * JSON as the single parameter, and both callbacks hide the progress bar.
	 */
	private void setNotifSeenAction(String json){
		if (ConstantUtils.cd.isConnectingToInternet() == false) {
			ApplicationUtils.ShowMassage(NotificationListActivity.this,getString(R.string.error_internet));
			try{	
				pullListView.onRefreshComplete();	
			}catch (Exception e) {
	        	e.printStackTrace();
	        }
		} else {
			// String concatenation turns a null json into the text "null" rather than passing
			// null.
			String[] params = {""+json};
			CommonTask task = new CommonTask("notificationseen",params, new CompleteListener() {
				@Override
				public void onRemoteErrorOccur(Object error) {
					Log.d("", "update notif failure");
					progressBar.setVisibility(View.GONE);
					try{	
						pullListView.onRefreshComplete();	
					}catch (Exception e) {
			        	e.printStackTrace();
			        }
					// Kept in errorMsg as well as shown, so the field reflects the latest failure.
					errorMsg = getResources().getString(R.string.req_failed);
					ApplicationUtils.ShowMassage(NotificationListActivity.this,errorMsg);
				}

				@Override
				public void onRemoteCallComplete(Object result) {
					progressBar.setVisibility(View.GONE);
					Log.d("", "update notif successfully");
				}
			}, NotificationListActivity.this);
			task.execute();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		// The app_icon item's action view contains the badge TextView; until this runs, ui_hot is
		// null and updateHotCount does nothing.
		MenuItem item = menu.findItem(R.id.app_icon);
	    View view = item.getActionView(); 
		ui_hot = (TextView) view.findViewById(R.id.hotlist_hot);
		updateHotCount(0);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The action bar's up arrow behaves like the back button.
		case android.R.id.home:
			this.onBackPressed();
			result = true;
		    break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * The OK button's listener is empty, so tapping it only dismisses; any exception while
	 * building or showing the bar is printed, not thrown.
	 */
	private void showSnack(String message){
		try{
			final String mMessage = message;
			SnackBar snackbar = new SnackBar(this, ""+mMessage, "OK", new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
				}
			});
			snackbar.show();
		}catch(Exception ae){
			ae.printStackTrace();
		}
	}
	
	/**
	 * Safe to call from any thread because the change is posted to the UI thread; 0 hides the
	 * badge with INVISIBLE, keeping its space, while for example 3 shows "3".
	 */
	public void updateHotCount(final int new_hot_number) {
		if ( ui_hot == null ) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( new_hot_number == 0 )
					ui_hot.setVisibility(View.INVISIBLE);
				else {
					ui_hot.setVisibility(View.VISIBLE);
					ui_hot.setText(Integer.toString(new_hot_number));
				}
			}
		});
	}
	
	/**
	 * Reads every history row from the local database off the UI thread, then binds them to the
	 * list on the UI thread; notifArr is only touched in those two steps.
	 */
	private class NotificationDbTask extends AsyncTask<Void, Void, Void> {
		
		ArrayList<NotificationWrapper> notifArr = new ArrayList<>();

		@Override
		protected Void doInBackground(Void... params) {
			DBAdapter db = new DBAdapter(NotificationListActivity.this);
			db.open();
			Cursor c = db.getAllHistory();
			try{
				if (c.moveToFirst()) {
					do {
						NotificationWrapper wrapper = new NotificationWrapper();
						// Columns 1 to 5 map to likes, dislikes, reply, post and post_id; column 0
						// is not read.
						wrapper.likes = c.getString(1);
						wrapper.dislikes = c.getString(2);
						wrapper.reply = c.getString(3);
						wrapper.post = c.getString(4);
						wrapper.post_id= c.getString(5);
						
						notifArr.add(wrapper);
					} while (c.moveToNext());
				}
			}catch (SQLException e) {
				e.printStackTrace();
			}
			// Reached even after an SQLException, because the catch only prints it, so the cursor
			// and database are always closed.
			c.close();
			db.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// With no rows, only a snack bar appears and any adapter already on the list stays in
			// place.
			if(notifArr.size()<=0){
	        	showSnack("no new notifications yet!");
	        }else{
				adapter = new NotifListAdapter(NotificationListActivity.this, notifArr, true);
				feedLv.setAdapter(adapter);
				// Clearing the shared list and count here, as well as after the remote call, also
				// resets them on the offline path.
				ApplicationUtils.getInstance().getNotifArr().clear();
    	        ApplicationUtils.getInstance().setNotifCount(0);
    	        updateHotCount(0);
			}
		}
	}
	/**
	 * Any "custom-event-name" local broadcast triggers a full reload through getNotifsAction.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getNotifsAction();
		}
	};
	private void getNotifsAction(){
		if (ConstantUtils.cd.isConnectingToInternet() == false) {
			new NotificationDbTask().execute();
		} else {
			// The user id is the only parameter; concatenation turns a null id into "null".
			String[] params = {""+ApplicationUtils.myUserId()};
			CommonTask task = new CommonTask("getnotif_list",params, new CompleteListener() {
				@Override
				public void onRemoteErrorOccur(Object error) {
					// On failure it only logs, so the database rows are not loaded on this path.
					Log.d("", "notifs failure");
				}

				@Override
				public void onRemoteCallComplete(Object result) {
					Log.d("", "notifs notif screen successfully");
					// The result must be a String; it is stored so onCreate can resend it as seen
					// next time, and it is sent now as well.
					String notifSeenJson = (String) result;
					ApplicationUtils.getInstance().setNotifJson(notifSeenJson);
					setNotifSeenAction(notifSeenJson);
					ApplicationUtils.getInstance().getNotifArr().clear();
	    	        ApplicationUtils.getInstance().setNotifCount(0);
	    	        updateHotCount(0);
					new NotificationDbTask().execute();
					
				}
			}, NotificationListActivity.this);
			task.execute();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no further broadcasts reach this activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver( mMessageReceiver );
		super.onDestroy();
	}
}
