/*
 * Immutable pair of counts; getCount and getCompleted return the same number.
 */
package stats;

/**
 * Levels cleared of all levels, for one chapter or for all of them.
 */
public class Summary {

    private final int total;
    private final int completed;

    public Summary(int total, int completed) {
        this.total = total;
        this.completed = completed;
    }

    public int getTotal() {
        return total;
    }

    public int getCompleted() {
        return completed;
    }

    /** The number of levels solved. */
    public int getCount() {
        return completed;
    }

    /** Whole percent cleared, rounded down: 3 of 10 gives 30. */
    public int getPercent() {
        // Integer division rounds down, e.g. 2 of 3 gives 66; a total of 0 gives 0 instead of
        // throwing ArithmeticException.
        return total == 0 ? 0 : completed * 100 / total;
    }
}
