/*
 * Holds a null check that returns its argument, so it can be used inline in an assignment.
 */
package app.events;

abstract class Checks {

    /** Returns the reference, or throws a NullPointerException when it is null. */
    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
