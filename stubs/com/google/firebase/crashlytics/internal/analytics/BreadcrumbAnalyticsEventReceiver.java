// Stand-in for Firebase Crashlytics' internal BreadcrumbAnalyticsEventReceiver, which is not served here:
// turns each analytics event into a "$A$:" breadcrumb holding the event as JSON and hands it to the
// registered handler.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import org.json.JSONException;
import org.json.JSONObject;

public class BreadcrumbAnalyticsEventReceiver implements AnalyticsEventReceiver, BreadcrumbSource {
    private static final String BREADCRUMB_PREFIX = "$A$:";

    private volatile BreadcrumbHandler breadcrumbHandler;

    @Override
    public void onEvent(String name, Bundle params) {
        BreadcrumbHandler handler = breadcrumbHandler;
        if (handler != null) {
            try {
                handler.handleBreadcrumb(BREADCRUMB_PREFIX + serializeEvent(name, params));
            } catch (JSONException e) {
                Logger.getLogger().w("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        this.breadcrumbHandler = breadcrumbHandler;
    }

    private static String serializeEvent(String name, Bundle params) throws JSONException {
        JSONObject parameters = new JSONObject();
        for (String key : params.keySet()) {
            parameters.put(key, params.get(key));
        }
        JSONObject event = new JSONObject();
        event.put("name", name);
        event.put("parameters", parameters);
        return event.toString();
    }
}
