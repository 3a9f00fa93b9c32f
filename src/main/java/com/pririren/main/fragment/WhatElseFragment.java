/*
 * Settings and contact screen. Three switches show the stored sound, LED and push-notification
 * flags and save each new value through ApplicationUtils as soon as it is toggled. Four buttons
 * share one click handler: onClick runs produceAnimation on the tapped view, then picks by view id
 * among an email chooser, the Facebook page, the Twitter profile and AddGroupActivity.
 */
package com.pririren.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririren.main.AddGroupActivity;
import com.pririren.main.ApplicationUtils;
import com.pririren.main.R;
import com.pririren.main.ui.Switch;

public class WhatElseFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_whatelse, container, false);
		getUiComponents(v);
		setUpAction();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes, as TabsFragment does.
		setRetainInstance(true);
	}

	private void getUiComponents(View view) {

		view.findViewById(R.id.mailIb).setOnClickListener(this);
		view.findViewById(R.id.request_mailIb).setOnClickListener(this);
		view.findViewById(R.id.facebookIb).setOnClickListener(this);
		view.findViewById(R.id.twitterIb).setOnClickListener(this);

		// Each switch is set from its stored flag before the listeners below are attached, so
		// restoring the state does not pass through them.
		Switch sound_switch = (Switch) view.findViewById(R.id.soundsswitch);
		if (ApplicationUtils.isSoundOn()) {
			sound_switch.setChecked(true);
		} else {
			sound_switch.setChecked(false);
		}

		Switch led_switch = (Switch) view.findViewById(R.id.ledlightSwitch);
		if (ApplicationUtils.isLedOn()) {
			led_switch.setChecked(true);
		} else {
			led_switch.setChecked(false);
		}

		Switch push_notification_switch = (Switch) view
				.findViewById(R.id.pushSwitch);
		if (ApplicationUtils.isNotification()) {
			push_notification_switch.setChecked(true);
		} else {
			push_notification_switch.setChecked(false);
		}

		// Each toggle is saved at once rather than when the screen is left.
		sound_switch.setOncheckListener(new Switch.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {
				ApplicationUtils.saveSoundsFlag(check);
			}
		});
		led_switch.setOncheckListener(new Switch.OnCheckListener() {
			@Override
			public void onCheck(boolean check) {
				ApplicationUtils.saveLedFlag(check);
			}
		});
		push_notification_switch.setOncheckListener(new Switch.OnCheckListener() {
							@Override
							public void onCheck(boolean check) {
								ApplicationUtils.saveNotificationFlag(check);
							}
						});

	}

	private void setUpAction() {
	}

	@Override
	public void onClick(View v) {
		// The animation runs on every click before the id switch, including ids that have no
		// matching case.
		ApplicationUtils.getInstance().produceAnimation(v);

		switch (v.getId()) {

		case R.id.mailIb:
			mailIntent();
			break;

		case R.id.facebookIb:
			facebookIntent();
			break;

		case R.id.twitterIb:
			twitterIntent();
			break;

		case R.id.request_mailIb:
			requestGroupIntent();
			break;
		}

	}

	private void mailIntent() {
		// ACTION_SENDTO with a mailto URI limits the candidates to email apps, and the chooser
		// lets the user pick one each time.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", "examplepage@mail.example", null));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"App Feedback");
		startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}

	private void requestGroupIntent() {
		Intent intent = new Intent(getActivity(), AddGroupActivity.class);
		// Launched through the activity so that overridePendingTransition, called right after
		// startActivity, applies the slide animation to this launch.
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	private void facebookIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.facebook.com/examplepage?_rdr"));
		startActivity(intent);
	}

	private void twitterIntent() {

		Intent intent = null;
		try {
			// throws when the Twitter app is not installed
			getActivity().getPackageManager()
					.getPackageInfo("com.twitter.android", 0);
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("twitter://user?user_id=1234567890"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			// Any exception from the lookup, not only a missing package, falls back to the web
			// profile.
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/examplepage"));
		}
		startActivity(intent);

	}

}
