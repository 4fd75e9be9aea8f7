/*
 * Routes Crashlytics event logging and breadcrumb handler registration to a Firebase
 * AnalyticsConnector that may only become available later. Until the deferred connector arrives,
 * events go to the initial logger and handlers go to the initial source; if that source is a
 * DisabledBreadcrumbSource, the handlers are also queued. When the connector arrives, an
 * AnalyticsMessageListener is registered under origin "clx" or, failing that, "crash". On success,
 * the queued handlers are replayed onto a new BreadcrumbAnalyticsEventReceiver, and both volatile
 * fields are swapped under the object's lock. The objects from getAnalyticsEventBridge and
 * getListenerSink read those fields on every call, so callers that hold them follow the swap.
 */
package analytics.bridge;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public class AnalyticsConnectorManager {

    /**
     * Volatile because forwardEvent reads it without a lock while onAnalyticsAvailable may replace
     * it from the connector callback.
     */
    private volatile AnalyticsEventLogger eventBridge;

    /**
     * Holds the constructor-supplied source until a listener registration succeeds, then the
     * breadcrumb broadcaster; addListener reads it under the lock.
     */
    private volatile BreadcrumbSource listenerSink;

    private final Deferred<AnalyticsConnector> analyticsProvider;

    /**
     * Guarded by this; collects handlers added while the sink is still a DisabledBreadcrumbSource
     * so they can be re-registered on the broadcaster at the swap.
     */
    private final List<BreadcrumbHandler> pendingListeners;

    public AnalyticsConnectorManager(Deferred<AnalyticsConnector> analyticsProvider) {
        // With no connector yet, breadcrumbs are disabled and events go to an
        // UnavailableAnalyticsEventLogger until onAnalyticsAvailable replaces both.
        this(analyticsProvider, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }

    public AnalyticsConnectorManager(
            Deferred<AnalyticsConnector> analyticsProvider,
            BreadcrumbSource listenerSink,
            AnalyticsEventLogger eventBridge) {
        this.analyticsProvider = analyticsProvider;
        this.listenerSink = listenerSink;
        this.pendingListeners = new ArrayList<>();
        this.eventBridge = eventBridge;
        // Placed after every field is assigned, because the availability callback reads
        // pendingListeners and writes both forwarding fields.
        registerWhenAvailable();
    }

    private void registerWhenAvailable() {
        analyticsProvider.whenAvailable(this::onAnalyticsAvailable);
    }

    private void forwardEvent(final String name, final Bundle params) {
        // Reads the field at call time, so an event logged before the swap reaches the initial
        // logger and one logged after reaches the blocking logger.
        eventBridge.logEvent(name, params);
    }

    private void addListener(BreadcrumbHandler listener) {
        // Shares the lock with the swap block in onAnalyticsAvailable, so a handler is either
        // queued before the replay or registered directly on the broadcaster afterwards, never
        // lost in between.
        synchronized (this) {
            // Queues only while the sink is the disabled placeholder; the handler is still passed
            // to the current sink below in either case.
            if (listenerSink instanceof DisabledBreadcrumbSource) {
                pendingListeners.add(listener);
            }
            listenerSink.registerBreadcrumbHandler(listener);
        }
    }

    /**
     * Registers a listener with the {@code AnalyticsConnector} and, if that succeeds, switches the
     * event and listener forwarding over to it.
     */
    private void onAnalyticsAvailable(Provider<AnalyticsConnector> provider) {
        Logger.getLogger().d("AnalyticsConnector now available.");
        AnalyticsConnector connector = provider.get();
        CrashlyticsOriginAnalyticsEventLogger adapter = new CrashlyticsOriginAnalyticsEventLogger(connector);
        AnalyticsMessageListener listener = new AnalyticsMessageListener();

        // A null handle means neither origin could be registered; the fields then keep their
        // initial values and events stay on the initial logger.
        if (registerListener(connector, listener) != null) {
            Logger.getLogger().d("Registered Firebase Analytics listener.");
            BreadcrumbAnalyticsEventReceiver listenerBroadcaster = new BreadcrumbAnalyticsEventReceiver();
            // Wraps the origin-tagged adapter with a 500 millisecond timeout argument; this
            // becomes the receiver for Crashlytics-origin events and the new event logger.
            BlockingAnalyticsEventLogger sessionEventBridge =
                    new BlockingAnalyticsEventLogger(
                            adapter, 500, TimeUnit.MILLISECONDS);

            synchronized (this) {
                // Replays every handler queued while breadcrumbs were disabled, before the
                // broadcaster becomes visible as the sink.
                for (BreadcrumbHandler pendingListener : pendingListeners) {
                    listenerBroadcaster.registerBreadcrumbHandler(pendingListener);
                }
                // Per AnalyticsMessageListener's routing, events whose "_o" param is "clx" go to
                // the blocking logger and all others go to the breadcrumb broadcaster.
                listener.setAnalyticsListener(listenerBroadcaster);
                listener.setCrashlyticsListener(sessionEventBridge);

                // Swapped last and inside the lock, so addListener never sees the broadcaster
                // before the queued handlers are on it.
                listenerSink = listenerBroadcaster;
                eventBridge = sessionEventBridge;
            }
        } else {
            Logger.getLogger().w("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    private static AnalyticsConnector.AnalyticsConnectorHandle registerListener(
            AnalyticsConnector analyticsConnector, AnalyticsMessageListener listener) {
        // Tries the "clx" origin first and falls back to "crash" only if the first registration
        // returns null; the result is null when both fail.
        AnalyticsConnector.AnalyticsConnectorHandle registration =
                analyticsConnector.registerAnalyticsConnectorListener("clx", listener);

        if (registration == null) {
            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration =
                    analyticsConnector.registerAnalyticsConnectorListener("crash", listener);
            if (registration != null) {
                Logger.getLogger()
                        .w(
                                "A new version of the Google Analytics for Firebase SDK is now "
                                        + "available. For improved performance and compatibility with "
                                        + "Crashlytics, please update to the latest version.");
            }
        }

        return registration;
    }

    /**
     * Returns a method reference rather than the current logger, so later calls follow any swap of
     * eventBridge.
     */
    public AnalyticsEventLogger getAnalyticsEventBridge() {
        return this::forwardEvent;
    }

    /**
     * Like the event bridge, each registration goes through addListener and so reaches whichever
     * sink is current, queuing it while breadcrumbs are disabled.
     */
    public BreadcrumbSource getListenerSink() {
        return this::addListener;
    }
}
