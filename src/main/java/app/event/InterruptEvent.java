package app.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Interrupts the answer being recorded; posted on its own bus by EventBusProvider.postFocusRequest.
 */
public final class InterruptEvent {

    private static final InterruptEvent INSTANCE = new InterruptEvent();

    private final EventBus bus = new EventBus();

    private InterruptEvent() {
    }

    public static InterruptEvent getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    void post() {
        bus.post(this);
    }
}
