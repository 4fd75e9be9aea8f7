/*
 * Tests AnalyticsConnectorManager with an AnalyticsConnector built from a dynamic proxy. Until the
 * deferred connector arrives, events and breadcrumb handlers go to the early logger and source.
 * Once it arrives, the manager registers under the first origin that is accepted, logs events
 * through the connector and passes messages from other origins to handlers registered earlier.
 * When no origin is accepted, the early logger keeps receiving events.
 */
package analytics.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorManagerTest {

    /** A connector that accepts listeners only for the given origins and echoes logged events back, as analytics does. */
    private static final class FakeConnector {
        final List<String> registeredOrigins = new ArrayList<>();
        final List<String> logged = new ArrayList<>();
        AnalyticsConnector.AnalyticsConnectorListener listener;
        final AnalyticsConnector connector;

        FakeConnector(Set<String> acceptedOrigins) {
            // Only registration and logEvent are handled; every other interface method returns
            // null.
            connector = (AnalyticsConnector) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AnalyticsConnector.class}, (proxy, method, args) -> {
                if (method.getName().equals("registerAnalyticsConnectorListener")) {
                    registeredOrigins.add((String) args[0]);
                    // A refused origin gets a null handle, and the second test shows that this
                    // makes the manager try its next origin.
                    if (!acceptedOrigins.contains((String) args[0])) {
                        return null;
                    }
                    listener = (AnalyticsConnector.AnalyticsConnectorListener) args[1];
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{AnalyticsConnector.AnalyticsConnectorHandle.class}, (p, m, a) -> null);
                }
                if (method.getName().equals("logEvent")) {
                    // Entries read origin/name, because logEvent's first argument is the origin
                    // and its second is the event name.
                    logged.add(args[0] + "/" + args[1]);
                    // The echo runs inside logEvent, so its effects can be seen as soon as
                    // bridge.logEvent returns.
                    trigger((String) args[1], params((String) args[0]));
                }
                return null;
            });
        }

        /**
         * Needs an accepted listener; the tests call it only after a registration has succeeded.
         */
        void trigger(String name, Bundle params) {
            Bundle message = new Bundle();
            message.putString("name", name);
            message.putBundle("params", params);
            listener.onMessageTriggered(1, message);
        }
    }

    private static Bundle params(String origin) {
        Bundle bundle = new Bundle();
        bundle.putString("_o", origin);
        bundle.putString("item", "x");
        return bundle;
    }

    @Test
    public void switchesFromConstructionTargetsToAnalyticsOnceAvailable() throws Exception {
        // Holds the handler the manager gives to the deferred; the manager sees a connector only
        // once the test calls handle on it.
        List<Deferred.DeferredHandler<AnalyticsConnector>> waiting = new ArrayList<>();
        List<String> earlyEvents = new ArrayList<>();
        List<BreadcrumbHandler> earlyHandlers = new ArrayList<>();
        List<String> breadcrumbs = new ArrayList<>();
        AnalyticsEventLogger earlyLogger = (name, params) -> earlyEvents.add(name);
        DisabledBreadcrumbSource earlySource = new DisabledBreadcrumbSource() {
            @Override
            public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
                earlyHandlers.add(handler);
            }
        };
        AnalyticsConnectorManager manager = new AnalyticsConnectorManager(waiting::add, earlySource, earlyLogger);
        AnalyticsEventLogger bridge = manager.getAnalyticsEventBridge();

        bridge.logEvent("_ae", params("clx"));
        BreadcrumbHandler handler = breadcrumbs::add;
        manager.getListenerSink().registerBreadcrumbHandler(handler);
        assertEquals(List.of("_ae"), earlyEvents);
        assertEquals(List.of(handler), earlyHandlers);

        FakeConnector fake = new FakeConnector(Set.of("clx", "crash"));
        // "clx" is accepted on the first try, so no other origin is attempted.
        waiting.get(0).handle(() -> fake.connector);
        assertEquals(List.of("clx"), fake.registeredOrigins);

        // Now events go through the connector under the Crashlytics origin; the echoed "_ae" wakes the logger.
        bridge.logEvent("_ae", new Bundle());
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(log -> log.msg.equals("App exception callback received from Analytics listener.")));
        // One connector entry and an unchanged early list show that the event went only through
        // the connector, and its "clx" echo did not become a breadcrumb.
        assertEquals(List.of("clx/_ae"), fake.logged);
        assertEquals(List.of("_ae"), earlyEvents);
        assertTrue(breadcrumbs.isEmpty());

        // Other origins reach the replayed breadcrumb handler.
        fake.trigger("screen_view", params("app"));
        assertEquals(1, breadcrumbs.size());
        // The text after the four-character prefix is JSON holding the event name and its
        // parameters.
        assertTrue(breadcrumbs.get(0).startsWith("$A$:"));
        JSONObject event = new JSONObject(breadcrumbs.get(0).substring(4));
        assertEquals("screen_view", event.getString("name"));
        assertEquals("x", event.getJSONObject("parameters").getString("item"));
    }

    @Test
    public void fallsBackToCrashOriginAndKeepsEarlyLoggerWhenNoneRegisters() {
        FakeConnector crashOnly = new FakeConnector(Set.of("crash"));
        // The deferred calls its handler at once, so registration is done by the time the
        // constructor returns.
        new AnalyticsConnectorManager(h -> h.handle(() -> crashOnly.connector));
        assertEquals(List.of("clx", "crash"), crashOnly.registeredOrigins);
        assertNotNull(crashOnly.listener);

        FakeConnector none = new FakeConnector(Set.of());
        List<String> earlyEvents = new ArrayList<>();
        AnalyticsConnectorManager manager = new AnalyticsConnectorManager(
                h -> h.handle(() -> none.connector), new DisabledBreadcrumbSource(), (name, params) -> earlyEvents.add(name));
        manager.getAnalyticsEventBridge().logEvent("_ae", new Bundle());
        // Both origins were tried and refused, so the bridge still writes to the early logger and
        // the connector logs nothing.
        assertEquals(List.of("clx", "crash"), none.registeredOrigins);
        assertEquals(List.of("_ae"), earlyEvents);
        assertTrue(none.logged.isEmpty());
    }
}
