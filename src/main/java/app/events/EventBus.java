/*
 * Routes each posted event to the subscribers registered for its exact runtime class, running each
 * one on the executor given at registration. Until drainPending is first called, post only queues
 * events; drainPending then replays them in order and switches post to immediate delivery by
 * nulling the queue. Delivery wraps each subscriber entry in a DispatchTask, which calls the
 * static dispatch on that subscriber's executor. Registration and queue access synchronize on the
 * bus, while the loop over subscribers runs outside the lock on a ConcurrentHashMap view.
 */
package app.events;

import bus.Event;
import bus.Poster;
import bus.Registrar;
import bus.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * An implementation of Registrar and Poster.
 */
class EventBus implements Registrar, Poster {

    private final Map<Class, ConcurrentHashMap<Subscriber, Executor>> subscribers = new HashMap<>();
    private Queue<Event> pendingEvents = new ArrayDeque<>();

    private final Executor executor;

    EventBus(Executor executor) {
        this.executor = executor;
    }

    public static void dispatch(Map.Entry entry, Event event) {
        Subscriber subscriber = (Subscriber) entry.getKey();
        subscriber.handle(event);
    }

    private synchronized Set<Map.Entry<Subscriber, Executor>> getSubscribers(Event event) {
        // Lookup uses the event's exact class, so a subscriber registered for a supertype does not
        // receive subclass events.
        ConcurrentHashMap<Subscriber, Executor> handlers = subscribers.get(event.getClass());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public synchronized void register(Class eventClass, Executor executor,
                         Subscriber subscriber) {
        Checks.checkNotNull(eventClass);
        Checks.checkNotNull(subscriber);
        Checks.checkNotNull(executor);
        if (!subscribers.containsKey(eventClass)) {
            subscribers.put(eventClass, new ConcurrentHashMap<>());
        }
        // Registering the same subscriber again for a class replaces its executor instead of
        // adding a second entry.
        subscribers.get(eventClass).put(subscriber, executor);
    }

    void drainPending() {
        Queue<Event> stashedEvents;
        synchronized (this) {
            stashedEvents = pendingEvents;
            if (stashedEvents != null) {
                //Stop events from getting added to the queue
                pendingEvents = null;
            }
        }
        if (stashedEvents != null) {
            for (Event event : stashedEvents) {
                post(event);
            }
        }
    }

    public void post(Event event) {
        Checks.checkNotNull(event);
        synchronized (this) {
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<Subscriber, Executor> subscriberExecutor : getSubscribers(event)) {
            subscriberExecutor.getValue().execute(new DispatchTask(subscriberExecutor, event));
        }
    }

}
