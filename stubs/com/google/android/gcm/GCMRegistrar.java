// Stand-in for the GCM client's registrar: no Google server is reached. register() makes a
// local registration id and hands it, as a REGISTRATION intent, to the app's own
// <package>.GCMIntentService; that service (a GCMBaseIntentService) stores it.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when none was stored yet. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setComponent(new ComponentName(context.getPackageName(),
                context.getPackageName() + ".GCMIntentService"));
        intent.putExtra(EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
        context.startService(intent);
    }

    static void storeRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
