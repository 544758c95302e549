package app.events;

import bus.Event;

import java.util.Map;

/**
 * Runnable handed to a subscriber's executor; run passes the stored entry and event to
 * EventBus.dispatch.
 */
public final class DispatchTask implements Runnable {

    public final Map.Entry entry;

    private final Event event;

    public DispatchTask(Map.Entry entry, Event event) {
        this.entry = entry;
        this.event = event;
    }

    @Override
    public final void run() {
        EventBus.dispatch(entry, event);
    }
}
