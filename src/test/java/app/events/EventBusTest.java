/*
 * Tests that EventBus delivers each posted event only to subscribers registered for its class, and
 * that LazyValue computes its supplier once. Runnable::run is passed as every executor, so posting
 * and delivery run on the test thread and the results are visible immediately.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import bus.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {
    static class Ping implements Event {
    }

    static class Pong implements Event {
    }

    @Test
    public void postedEventsReachSubscribersOfTheirClassAfterDrain() {
        EventBus bus = new EventBus(Runnable::run);
        List<Event> pings = new ArrayList<>();
        List<Event> pongs = new ArrayList<>();
        bus.register(Ping.class, Runnable::run, pings::add);
        bus.register(Pong.class, Runnable::run, pongs::add);
        Ping early = new Ping();
        Ping late = new Ping();

        // The early event stays pending, with nothing delivered, until drainPending runs. After
        // that, the late post reaches subscribers as well. The pings list ends as [early, late],
        // and the Pong subscriber receives nothing.
        bus.post(early);
        assertEquals(0, pings.size());
        bus.drainPending();
        bus.post(late);

        assertEquals(List.of(early, late), pings);
        assertEquals(0, pongs.size());
    }

    @Test
    public void lazyValueIsComputedOnce() {
        int[] calls = {0};
        // The call counter lives in a one-element array because a lambda cannot reassign a
        // captured local.
        LazyValue value = new LazyValue(() -> ++calls[0]);
        assertEquals(1, value.get());
        assertEquals(1, value.get());
        assertEquals(1, calls[0]);
    }
}
