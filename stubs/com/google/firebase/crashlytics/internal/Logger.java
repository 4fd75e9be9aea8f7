// Stand-in for Firebase Crashlytics' internal Logger (com.google.firebase.crashlytics.internal.Logger),
// which is not served here: messages go to android.util.Log under the Crashlytics tag.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {
    private static final String TAG = "FirebaseCrashlytics";

    private static final Logger DEFAULT_LOGGER = new Logger(TAG);

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger() {
        return DEFAULT_LOGGER;
    }

    public void v(String text) {
        Log.v(tag, text);
    }

    public void d(String text) {
        Log.d(tag, text);
    }

    public void w(String text) {
        Log.w(tag, text);
    }
}
