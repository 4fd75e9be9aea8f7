// Stand-in for Firebase Crashlytics' internal AnalyticsEventLogger interface, which is not served here.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

/** Logs an event to analytics. */
public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}
