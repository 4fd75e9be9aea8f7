/*
 * Receives connector messages, takes the event name and params from the message bundle, and passes
 * them to one of two receivers. The choice depends on whether the params' "_o" entry equals "clx".
 * Receivers are set after construction through the two setters; while a receiver is null, events
 * routed to it are dropped.
 */
package analytics.bridge;

import android.os.Bundle;

import java.util.Locale;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

/** When registered with an {@code AnalyticsConnector}, this class is invoked on received events. */
class AnalyticsMessageListener implements AnalyticsConnector.AnalyticsConnectorListener {

    /**
     * Null until setAnalyticsListener is called; dispatchToListener skips a null receiver, so such
     * events are silently discarded.
     */
    private AnalyticsEventReceiver analyticsListener;
    private AnalyticsEventReceiver crashlyticsListener;

    private static void dispatchToListener(
            AnalyticsEventReceiver listener, String eventName, Bundle params) {
        if (listener == null) {
            return;
        }
        listener.onEvent(eventName, params);
    }

    /**
     * Example: params with "_o" set to "clx" go to crashlyticsListener, while a missing "_o"
     * yields null, equals returns false, and the event goes to analyticsListener.
     */
    private void routeEvent(String name, Bundle params) {
        // "clx" marks events with the Crashlytics origin
        AnalyticsEventReceiver listener =
                "clx".equals(params.getString("_o"))
                        ? crashlyticsListener
                        : analyticsListener;

        dispatchToListener(listener, name, params);
    }

    @Override
    public void onMessageTriggered(int id, Bundle bundle) {
        Logger.getLogger()
                .v(
                        String.format(
                                Locale.US,
                                "Analytics listener received message. ID: %d, Extras: %s",
                                id,
                                bundle));

        // The message is logged before this check, so a null bundle still leaves a log line but
        // produces no event.
        if (bundle == null) {
            return;
        }

        String name = bundle.getString("name");
        // Messages without a "name" entry are ignored entirely.
        if (name != null) {
            Bundle params = bundle.getBundle("params");
            // A missing params bundle becomes an empty one, so routeEvent can read "_o" safely;
            // such events carry no origin and go to analyticsListener.
            if (params == null) {
                params = new Bundle();
            }
            routeEvent(name, params);
        }
    }

    public void setAnalyticsListener(AnalyticsEventReceiver listener) {
        this.analyticsListener = listener;
    }

    public void setCrashlyticsListener(AnalyticsEventReceiver listener) {
        this.crashlyticsListener = listener;
    }
}
