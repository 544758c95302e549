/*
 * The constants carry no data; their ordinal order is Nill, Cleared, Unlocked.
 */
package enums;

/** The outcome of a task session: not passed, passed again, or passed for the first time. */
public enum TaskStatus {
    Nill, Cleared, Unlocked
}
