/*
 * The three workout categories, each with a numeric value that is saved and a fixed display name;
 * getValue and getId return the same number.
 */
package model;

/**
 * The workout category the user chose; saved by its value (AppConfig.saveWorkoutCategory).
 */
public enum DifficultyLevel {
    BEGINNER(1, "Beginner"),
    INTERMEDIATE(2, "Intermediate"),
    ADVANCED(3, "Advanced");

    private final int value;
    private final String name;

    DifficultyLevel(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public int getId() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** An unknown value gives BEGINNER, the default category. */
    public static DifficultyLevel fromValue(int value) {
        // Scans the three constants in order; any other value, such as 0 or 4, falls back to
        // BEGINNER instead of failing.
        for (DifficultyLevel level : values()) {
            if (level.value == value) return level;
        }
        return BEGINNER;
    }
}
