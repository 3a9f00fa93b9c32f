/*
 * Screen that collects a group name, email and message, validates them and sends a "req_group"
 * request through CommonTask. On success it clears the form and opens an email chooser pre-filled
 * with the values that data() saved before clearing. The action bar's app_icon item shows a
 * notification badge whose count comes from ApplicationUtils. That same item is swapped for a
 * progress bar while a request runs. A local broadcast on "custom-event-name" refetches the
 * notification list and updates the badge.
 */
package com.pririren.main;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.task.ErrorObj;

public class AddGroupActivity extends AbstractGenericActivity {

	/**
	 * Set by checkInputAvailable or by the request error callback, then shown with ShowMassage.
	 */
	private String errorMsg = "";

	private EditText groupNmEdt, emailEdt, messageEdt;

	/**
	 * Copies of the field text taken by data(), so mailIntent still has the values after
	 * clearAllFields empties the inputs.
	 */
	private String groupNm = "", email = "", message = "";

	/**
	 * Null until onCreateOptionsMenu runs, which is why the request callbacks check it before
	 * swapping the progress view.
	 */
	private Menu menuGloble;
	private TextView ui_hot;
	private ImageView notifImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				R.color.actionbar)));
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(Html.fromHtml(" <font color='#ff6801'>"
				+ "add group" + "</font>"));

		getUiComponents();
		ApplicationUtils.getInstance().setContext(this);
		// Paired with the unregister in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter("custom-event-name"));
	}

	private void getUiComponents() {
		setContentView(R.layout.activity_addgroup);

		groupNmEdt = (EditText) findViewById(R.id.groupNameEt);
		emailEdt = (EditText) findViewById(R.id.groupEmailEt);
		messageEdt = (EditText) findViewById(R.id.groupAddrsEt);
		ImageButton creatpostBt = (ImageButton) findViewById(R.id.requestBt);

		creatpostBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplicationUtils.getInstance().produceAnimation(v);
				requestGroupAction();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		menuGloble = menu;

		// This action view holds the badge text and bell image that updateHotCount changes; the
		// anonymous listener below opens the notification list when it is clicked.
		View menu_hotlist = menu.findItem(R.id.app_icon).getActionView();
		ui_hot = (TextView) menu_hotlist.findViewById(R.id.hotlist_hot);
		notifImg = (ImageView) menu_hotlist.findViewById(R.id.hotlist_bell);
		updateHotCount(ApplicationUtils.getInstance().getNotifCount());
		new MyMenuItemStuffListener(menu_hotlist) {
			@Override
			public void onClick(View v) {
				notifIntent();

			}
		};

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ((item.getItemId())) {
		/**
		 * App icon on action bar
		 */
		case R.id.app_icon:
			// Consumes the event; clicks on the badge view are handled by the listener set in
			// onCreateOptionsMenu.
			return true;

		/**
		 * Up Navigation arrow
		 */
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void notifIntent() {
		Intent intent = new Intent(this, NotificationListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * The array order {name, email, message} is what checkInputAvailable and requestGroupAction
	 * index into, and the same values are also copied into the fields for mailIntent.
	 */
	private String[] data() {
		String[] arr = { getEditedText(groupNmEdt), getEditedText(emailEdt),
				getEditedText(messageEdt),

		};
		groupNm = getEditedText(groupNmEdt);
		email = getEditedText(emailEdt);
		message = getEditedText(messageEdt);

		return arr;
	}

	private String getEditedText(EditText edt) {
		String s = "";
		if (!TextUtils.isEmpty(edt.getText().toString())) {
			s = edt.getText().toString();
		}
		return s;
	}

	private void clearAllFields() {
		groupNmEdt.setText("");

		emailEdt.setText("");
		messageEdt.setText("");

	}

	private void requestGroupAction() {
		// When offline, only the internet error is shown and no request is sent.
		if (!ConstantUtils.cd.isConnectingToInternet()) {

			ApplicationUtils.ShowMassage(AddGroupActivity.this,
					getString(R.string.error_internet));

		} else {
			 
			 String[] arrCheck=data();
			if (!checkInputAvailable(arrCheck)) {
				ApplicationUtils.ShowMassage(AddGroupActivity.this, errorMsg);

			} else {

				ApplicationUtils.hideSoftKeyboard(AddGroupActivity.this);

				// Parameter order for "req_group" is user id, group name, email, message; for
				// example, user 42 gives {"42", name, email, message}.
				String[] arr = { "" + ApplicationUtils.myUserId(),
						"" + arrCheck[0], arrCheck[1], "" + arrCheck[2] };
				// Replaces the app icon with a progress bar until one of the callbacks below
				// clears it.
				if (menuGloble != null) {
					menuGloble.findItem(R.id.app_icon).setVisible(true)
							.setActionView(R.layout.action_progressbar)
							.setTitle("Progress");

				}
				new CommonTask("req_group", arr, new CompleteListener() {

					@Override
					public void onRemoteErrorOccur(Object error) {
						Log.d("", "request group failure");
						ErrorObj err = (ErrorObj) error;
						if (menuGloble != null)
							menuGloble.findItem(R.id.app_icon)
									.setVisible(false).setActionView(null);
						// Default message: "Your reuest failed", "Error" and any unmatched text
						// all end with req_failed, "internet error" switches to error_internet,
						// and "User_blocked" opens the block dialog and then still shows
						// req_failed; every match ignores case.
						errorMsg = getResources().getString(R.string.req_failed);

						if (err.getMessage()
								.equalsIgnoreCase("Your reuest failed")) {
							errorMsg = getResources()
									.getString(R.string.req_failed);
						} else if (err.getMessage().equalsIgnoreCase("Error")) {
							errorMsg = getResources()
									.getString(R.string.req_failed);
						} else if (err.getMessage().equalsIgnoreCase(
								"internet error")) {
							errorMsg = getResources().getString(
									R.string.error_internet);
						} else  if (err.getMessage().equalsIgnoreCase(
								"User_blocked")) {
								ApplicationUtils.blockDialog(AddGroupActivity.this);
						}
						else {
							errorMsg = getResources()
									.getString(R.string.req_failed);
						}

						ApplicationUtils.ShowMassage(AddGroupActivity.this,
								errorMsg);

					}

					@Override
					public void onRemoteCallComplete(Object result) {
						if (menuGloble != null)
							menuGloble.findItem(R.id.app_icon)
									.setVisible(false).setActionView(null);
						Log.d("", "request group success");
						// Safe to clear before mailIntent, because mailIntent reads groupNm, email
						// and message rather than the EditTexts.
						clearAllFields();
						mailIntent();

					}
				}, this).execute();
			}
		}

	}

	private void mailIntent() {
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the body is HTML
		// holding the three saved values.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "group-requests@mail.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Request new group");
		emailIntent.putExtra(
				Intent.EXTRA_TEXT,
				Html.fromHtml("&nbsp;<b>Group Name:</b>" + groupNm
						+ " <br>&nbsp;<b>Message:</b>" + message
						+ "<br>&nbsp;<b>Email:</b>" + email));
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	/**
	 * Only the name and email are checked, so the message may be empty; the name is checked first,
	 * so an empty name with a bad email reports only the name error.
	 */
	private boolean checkInputAvailable(String[] ar) {
		boolean retVal = true;

		String groupName = ar[0];
		String email_ = ar[1];
		if (TextUtils.isEmpty(groupName)) {
			errorMsg = getResources().getString(R.string.groupNameEmpty);
			retVal = false;
		} else if (!isValidEmail(email_)) {
			errorMsg = getResources().getString(R.string.mailAddrFormatError);
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Does nothing before the menu views exist; it runs on the UI thread because it is also called
	 * from request callbacks.
	 */
	public void updateHotCount(final int new_hot_number) {
		if (ui_hot != null && notifImg != null) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					// A count of 0 hides the number and shows the gray logo; for example, 3 shows
					// "3" beside the orange logo.
					if (new_hot_number == 0) {
						ui_hot.setVisibility(View.INVISIBLE);
						notifImg.setImageResource(R.drawable.logo_gray_top);
					} else {
						ui_hot.setVisibility(View.VISIBLE);
						ui_hot.setText(Integer.toString(new_hot_number));
						notifImg.setImageResource(R.drawable.logo_orange_top);
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge from the stored count when the screen returns, for example after the
		// notification list is closed.
		updateHotCount(ApplicationUtils.getInstance().getNotifCount());

	}

	/**
	 * Online only; on success it stores the JSON, takes the count from the size of getNotifArr and
	 * saves and shows it, while a failure is only logged and the badge is left as it was.
	 */
	private void getNotifsAction() {
		if (ConstantUtils.cd.isConnectingToInternet()) {
			String[] params = { "" + ApplicationUtils.myUserId() };
			new CommonTask("getnotif_list", params, new CompleteListener() {

				@Override
				public void onRemoteErrorOccur(Object error) {
					Log.d("", "notifs failure");

				}

				@Override
				public void onRemoteCallComplete(Object result) {
					Log.d("", "notifs successfully");
					String json = (String) result;
					ApplicationUtils.getInstance().setNotifJson(json);

					int count = ApplicationUtils.getInstance().getNotifArr()
							.size();
					ApplicationUtils.getInstance().setNotifCount(count);

					updateHotCount(count);
				}
			}, this).execute();
		}
	}

	// handler for received Intents for the "custom-event-name" event
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on "custom-event-name" triggers a fresh fetch, whatever the intent
			// carries.
			getNotifsAction();
		}
	};

	private boolean isValidEmail(CharSequence target) {
		// Null or empty input returns false without running the pattern.
		return TextUtils.isEmpty(target) ? false : Patterns.EMAIL_ADDRESS
				.matcher(target).matches();
	}

	@Override
	protected void onDestroy() {
		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		// The receiver is removed before the activity is torn down, so later broadcasts no longer
		// reach getNotifsAction.
		super.onDestroy();
	}

}
