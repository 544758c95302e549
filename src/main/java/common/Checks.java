/*
 * check throws without a message, so only the stack trace shows which condition failed.
 */
package common;

public abstract class Checks {

    /** Throws an IllegalArgumentException when the condition is false. */
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
