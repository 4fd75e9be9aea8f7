package app.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Carries the focus request made when the user leaves the app: the provider itself is posted on
 * its own bus to the question screen, and the interrupt goes to the recording screen.
 */
public final class EventBusProvider {

    private static final EventBusProvider INSTANCE = new EventBusProvider();

    private final EventBus bus = new EventBus();

    private EventBusProvider() {
    }

    public static EventBusProvider getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void postFocusRequest() {
        bus.post(this);
        InterruptEvent.getInstance().post();
    }
}
