package bus;

/**
 * An event posted on a bus; it reaches the subscribers registered for its class.
 */
public interface Event {
}
