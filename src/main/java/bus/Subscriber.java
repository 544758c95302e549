/*
 * The receiving end of the bus: registered through Registrar and fed by Poster.
 */
package bus;

/** Handles the events of the classes it is registered for. */
public interface Subscriber {
    void handle(Event event);
}
