/*
 * Binds subscribers to event classes for the event bus, with an Executor for each registration.
 */
package bus;

import java.util.concurrent.Executor;

/** Registers a subscriber for an event class, called on the given executor. */
public interface Registrar {
    void register(Class eventClass, Executor executor, Subscriber subscriber);
}
