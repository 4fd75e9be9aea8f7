// Stand-in for Firebase Crashlytics' internal AnalyticsEventReceiver interface, which is not served here.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

/** Receives events that analytics reports back. */
public interface AnalyticsEventReceiver {
    void onEvent(String name, Bundle params);
}
