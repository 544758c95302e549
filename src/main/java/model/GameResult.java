/*
 * Record of one played round, fixed once built except for attempts, answered count and feedback,
 * which callers may change later. The main constructor takes the quiz form, and the memory
 * constructor maps its own values onto the same fields. Several getters are aliases of one field,
 * and pass or fail is worked out from the completed flag and stars, not stored. Serializable, so
 * the whole object can be written out and read back.
 */
package model;

import java.io.Serializable;

/**
 * The outcome of one played level, handed to the completion screens and saved by ProgressStore.
 * A level is passed when it was completed with at least one star.
 */
public class GameResult implements Serializable {
    private final int level;
    private final String title;
    private final boolean completed;
    private final int score;
    private final double accuracy;
    private final long timeMillis;
    private final int correctCount;
    private final int questionCount;
    private final int streak;
    private final double requiredAccuracy;
    private final int difficulty;
    private final int stars;
    /**
     * Starts as the question count, one attempt per question, and only the memory constructor
     * replaces it.
     */
    private int attempts;
    private int answeredCount;
    /**
     * Empty rather than null, so callers can show it without checking for null.
     */
    private String feedback = "";

    public GameResult(int level, String title, boolean completed, int score, double accuracy,
                      long timeMillis, int correctCount, int questionCount, int streak,
                      double requiredAccuracy, long startTime, boolean daily, int difficulty,
                      int hintCount, int bonus, int stars) {
        this.level = level;
        this.title = title;
        this.completed = completed;
        this.score = score;
        this.accuracy = accuracy;
        this.timeMillis = timeMillis;
        this.correctCount = correctCount;
        this.questionCount = questionCount;
        this.streak = streak;
        this.requiredAccuracy = requiredAccuracy;
        this.difficulty = difficulty;
        this.stars = stars;
        // Every question counts as one attempt and as answered until a caller sets something else.
        this.attempts = questionCount;
        this.answeredCount = questionCount;
    }

    /** The memory game's form: attempts come before the score, and the attempts allowed after the combo. */
    public GameResult(int level, String title, boolean completed, int attempts, int score,
                      int accuracy, long timeMillis, int matched, int totalPairs, int combo,
                      int allowedAttempts, long startTime, boolean daily, int difficulty,
                      int hintCount, int bonus, int stars) {
        // Values map by position: matched becomes the correct count, totalPairs the question count
        // and combo the streak, and the required accuracy is 0.
        this(level, title, completed, score, accuracy, timeMillis, matched, totalPairs, combo, 0,
                startTime, daily, difficulty, hintCount, bonus, stars);
        // Replaces the question count set by the main constructor with the real number of tries.
        this.attempts = attempts;
    }

    public int getLevelNumber() { return level; }
    public String getCategory() { return title; }
    public String getCategoryLabel() { return title; }
    public String getTitle() { return title; }
    public boolean isCompleted() { return completed; }
    /**
     * A completed round with 0 stars is not passed and unlocks nothing; the four aliases below
     * follow this same rule.
     */
    public boolean isPassed() { return completed && stars > 0; }
    public boolean isWon() { return isPassed(); }
    public boolean isLevelCleared() { return isPassed(); }
    public boolean unlocksNextLevel() { return isPassed(); }
    public int getScore() { return score; }
    public double getAccuracy() { return accuracy; }
    public double getRequiredAccuracy() { return requiredAccuracy; }
    public long getTimeMillis() { return timeMillis; }
    public long getTotalTimeMillis() { return timeMillis; }
    public int getCorrectCount() { return correctCount; }
    public int getCorrectAnswers() { return correctCount; }
    public int getQuestionCount() { return questionCount; }
    public int getAnsweredCount() { return answeredCount; }
    /** For a round that can end before its last question; otherwise every question counts as answered. */
    public void setAnsweredCount(int answeredCount) { this.answeredCount = answeredCount; }
    public int getTotalAttempts() { return attempts; }
    public int getBestStreak() { return streak; }
    /**
     * Returns the streak, which in the memory form holds the combo.
     */
    public int getCount() { return streak; }
    public int getDifficulty() { return difficulty; }
    public int getStars() { return stars; }
    public String getFeedback() { return feedback; }
    public void setFeedback(String feedback) { this.feedback = feedback; }
}
