/*
 * The sending half of the event bus, paired with Registrar and Subscriber.
 */
package bus;

/** Posts events to the subscribers of their class. */
public interface Poster {
    void post(Event event);
}
