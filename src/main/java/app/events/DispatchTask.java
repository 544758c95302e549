package app.events;

import bus.Event;

import java.util.Map;

/**
 * Runnable handed to a subscriber's executor; run passes the stored entry to EventBus.dispatch.
 */
public final class DispatchTask implements Runnable {

    public final Map.Entry entry;

    public DispatchTask(Map.Entry entry, Event event) {
        this.entry = entry;
    }

    @Override
    public final void run() {
        EventBus.dispatch(entry, null);
    }
}
