/*
 * Each constant carries the int that getValue returns; TASK_MODE gives 1.
 */
package enums;

/** The kind of session a saved record belongs to. */
public enum TaskMode {
    TASK_MODE(1);

    private final int value;

    TaskMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
