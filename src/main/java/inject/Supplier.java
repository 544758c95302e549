/*
 * Hands out a value each time get is called, taking no arguments.
 */
package inject;

/** Provides a value on request. */
public interface Supplier {
    Object get();
}
