package com.pririren.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push messages: refreshes the open screens' badge and, when push notifications are
 * on, shows the message with the sound and light the settings allow.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(ConstantUtils.GOOGLE_CONSOLE_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Sent as the push token when MainActivity registers the device.
		ApplicationUtils.saveDeviceId(registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(ApplicationUtils.EXTRA_MESSAGE);
		ApplicationUtils.displayMessage(context, message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("custom-event-name"));
		if (ApplicationUtils.isNotification()) {
			generateNotification(context, message);
		}
	}

	private static void generateNotification(Context context, String message) {
		PendingIntent open = PendingIntent.getActivity(context, 0,
				new Intent(context, NotificationListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		int defaults = 0;
		if (ApplicationUtils.isSoundOn()) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (ApplicationUtils.isLedOn()) {
			defaults |= Notification.DEFAULT_LIGHTS;
		}
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.appicon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(open)
				.setAutoCancel(true)
				.setDefaults(defaults)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(0, notification);
	}
}
