// Stand-in for the GCM client's base intent service: hands a RECEIVE intent to onMessage and
// a REGISTRATION intent (extra "registration_id") to onRegistered, after storing that id so
// GCMRegistrar.getRegistrationId returns it.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            onMessage(this, intent);
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            if (regId != null) {
                GCMRegistrar.storeRegistrationId(this, regId);
                onRegistered(this, regId);
            }
        }
    }
}
