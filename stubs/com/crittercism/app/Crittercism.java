// Stand-in for the Crittercism crash-reporting service: initialize does nothing and nothing
// is reported anywhere.
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {

    private Crittercism() {
    }

    public static void initialize(Context context, String appId) {
    }
}
