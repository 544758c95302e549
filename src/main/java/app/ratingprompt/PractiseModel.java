/*
 * Holds one session's state for the practice screen: the current Problem, a results list with one
 * Answer per question shown, timer values, and settings read from SharedPreferences. The screen
 * stores each problem with storeProblem, adds its row with setProblemText, then marks it with
 * setLastAnswerCorrect; counts, stars and whether more questions follow are all worked out from
 * that list. The mode depends on practiseMode alone, which also decides where the question count
 * and time come from. saveSessionProgress ends a session by writing level progress through
 * ChapterRepository.
 */
package app.ratingprompt;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;

import com.obremex.mathstricks.R;

import org.json.JSONException;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import app.answers.Answer;
import app.core.AppConfig;
import app.fragments.PractiseFragment;
import app.practise.PractiseMode;
import app.problems.Problem;
import enums.TaskStatus;

/**
 * The state and rules of one session. A task (isPractise false) is NoOfCorrect: a clock of
 * TASK_TIME_LIMIT ms, AppConfig.questionsPerSet questions of the chapter's seconds each, every
 * correct answer adding its seconds to the clock and every miss taking them off. Practise runs
 * the "PracticeModeSettings" choices: noOfProblems questions, timerValue seconds each (0 untimed),
 * explanations and adaptive feedback. Stars: 3 for all correct, 2 from 80%, 1 from 60%; a task
 * with a star clears its level.
 */
public class PractiseModel {
    public static final long TASK_TIME_LIMIT = 60000;

    private final Context context;
    private final SharedPreferences settings;
    /**
     * One row per question shown; its size is the question number, and setQuestionIndex trims it.
     */
    private final ArrayList<Answer> results = new ArrayList<>();
    private Problem problem;
    private int level, chapter, layoutVersion, displayMode, timerProgress;
    private boolean practiseMode, running, started, problemTimerOff, timeFreezeUsed, answered, elapsedTimeSaved;
    /**
     * totalTime starts at the task clock of TASK_TIME_LIMIT ms; elapsedTime may be stored with
     * either sign.
     */
    private long elapsedTime, totalTime = TASK_TIME_LIMIT;
    private SoundPool soundPool;
    private int[] soundIds = new int[2];

    public PractiseModel(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setPractiseMode(boolean practiseMode) {
        this.practiseMode = practiseMode;
    }

    public boolean isPractiseMode() {
        return practiseMode;
    }

    public PractiseMode getMode() {
        return practiseMode ? PractiseMode.Practise : PractiseMode.NoOfCorrect;
    }

    public int getLayoutVersion() {
        return layoutVersion;
    }

    public void setLayoutVersion(int layoutVersion) {
        this.layoutVersion = layoutVersion;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public char getDecimalSeparator() {
        // Uses the default locale, which LocaleUtil.setLocale changes.
        return DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    public boolean isTimeLimitMode() {
        return getMode() == PractiseMode.NoOfCorrect;
    }

    public long getTimeLimit() {
        return TASK_TIME_LIMIT;
    }

    public boolean isCountdownMode() {
        return getMode() == PractiseMode.CountDown;
    }

    /** Once the session is saved its time is final, so a later pause keeps it. */
    public boolean isElapsedTimeSaved() {
        return elapsedTimeSaved;
    }

    /** Either sign: a pause stores base minus now, a tick now minus base. */
    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getElapsedTime() {
        // The sign is dropped so both stored forms give the same duration.
        return Math.abs(elapsedTime);
    }

    public long getChronometerBase() {
        // E.g. 15000 ms elapsed puts the base 15 s before now, so a chronometer counting from it
        // shows 0:15.
        return SystemClock.elapsedRealtime() - getElapsedTime();
    }

    public boolean isProblemTimerOff() {
        return problemTimerOff;
    }

    public void setProblemTimerOff(boolean problemTimerOff) {
        this.problemTimerOff = problemTimerOff;
    }

    public boolean isQuestionTimed() {
        return getQuestionTimeMillis() > 0;
    }

    public long getQuestionTimeMillis() {
        // E.g. 7.5 s gives 7500 ms; the cast drops any fraction of a millisecond.
        return (long) (getProblemDuration() * 1000);
    }

    /** Seconds per question. */
    public double getProblemDuration() {
        // Practise reads whole seconds from "timerValue"; 0 leaves questions untimed.
        if (practiseMode) return settings.getInt("timerValue", 0);
        // Before the first storeProblem a task's duration is 0, so isQuestionTimed is false.
        return problem == null ? 0 : problem.getDuration();
    }

    public int getProgressMax() {
        return (int) getQuestionTimeMillis();
    }

    public void setTimerProgress(int timerProgress) {
        this.timerProgress = timerProgress;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setQuestionIndex(int index) {
        while (results.size() > index) results.remove(results.size() - 1);
    }

    public int getQuestionNumber() {
        return results.size();
    }

    public int getTotalQuestions() {
        // Practise uses 20 questions when "noOfProblems" was never set.
        return practiseMode ? settings.getInt("noOfProblems", 20) : AppConfig.questionsPerSet;
    }

    public boolean hasMoreProblems(Problem problem, boolean timeLeft) {
        // On the task clock, running out of time ends the set even with questions left.
        if (isTimeLimitMode() && !timeLeft) return false;
        return results.size() < getTotalQuestions();
    }

    /** A new question is on screen: it gets its row in the results. */
    public void setProblemText(CharSequence text) {
        // Needs storeProblem first, because the row's expected answer comes from the stored
        // problem.
        results.add(new Answer(String.valueOf(text), problem.getAnswer()));
    }

    public void storeProblem(Problem problem, SharedPreferences prefs) {
        this.problem = problem;
        // Recomputed for each problem, since a task's duration comes from the problem itself.
        problemTimerOff = !isQuestionTimed();
    }

    public ArrayList<Answer> getResults() {
        return results;
    }

    public void setLastAnswerCorrect(boolean correct) {
        if (results.isEmpty()) return;
        // Only the newest row is marked; with no rows the call does nothing.
        results.get(results.size() - 1).setCorrect(correct);
        // So answered turns true only for a correct answer; a miss leaves it false.
        answered = correct;
    }

    public int getCorrectCount() {
        int count = 0;
        for (Answer answer : results) if (answer.isCorrect()) count++;
        return count;
    }

    public int getIncorrectCount() {
        int count = 0;
        // Counts only rows whose getCorrect() equals Boolean.FALSE; any other value, null
        // included, is not a miss.
        for (Answer answer : results) if (Boolean.FALSE.equals(answer.getCorrect())) count++;
        return count;
    }

    public int getCurrentScore() {
        return getCorrectCount();
    }

    public int getStarCount() {
        // Measured against the planned total, not the rows shown, so questions never reached count
        // against the stars.
        int total = getTotalQuestions();
        int correct = getCorrectCount();
        if (correct >= total) return 3;
        // Integer form of 80%: with 20 questions, 16 correct gives 160 >= 160 and 2 stars, 12
        // correct gives 1 star, 11 gives none.
        if (correct * 10 >= total * 8) return 2;
        if (correct * 10 >= total * 6) return 1;
        return 0;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isAnswered() {
        return answered;
    }

    public String getAnswerPrefix() {
        return context.getString(R.string.answer_prefix);
    }

    /** The level's title, shown over each question. */
    public String getHint(boolean isTimeFreeze) {
        return ChapterRepository.getTitle(chapter, level, context);
    }

    public boolean isExplanationEnabled(int chapter) {
        return practiseMode && settings.getBoolean("isExplanationMode", false);
    }

    public boolean isAdaptiveFeedbackEnabled() {
        return practiseMode && settings.getBoolean("isAdaptiveMode", false);
    }

    /** The answers the adaptive summary looks at: this session's, at most the question count. */
    public int getSessionAnswerCount() {
        return Math.min(results.size(), getTotalQuestions());
    }

    public void setTimeFreezeUsed(boolean timeFreezeUsed) {
        this.timeFreezeUsed = timeFreezeUsed;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getTimeAdjustment(Problem problem) {
        // Seconds to milliseconds: a 5 s question moves the clock by 5000 ms.
        return (long) (problem.getDuration() * 1000);
    }

    public long getStartOffset() {
        return 0;
    }

    /** Loads the answer sounds: index 0 the wrong-answer sound, 1 the right-answer one. */
    public void setSoundPool(SoundPool soundPool) {
        this.soundPool = soundPool;
        // Each load returns the id later used to play that sound; the last argument is the load
        // priority.
        soundIds = new int[]{soundPool.load(context, R.raw.answer_wrong, 1), soundPool.load(context, R.raw.answer_right, 1)};
    }

    public int[] getSoundIds() {
        return soundIds;
    }

    /**
     * Puts "taskStatus" into the result: a task with a star clears its level (Unlocked the first
     * time, Cleared after that), with none it is Nill. Practise saves no progress.
     */
    public void saveSessionProgress(int chapter, Bundle args, PractiseFragment.TimeLimitTimer timer) {
        // Set before the practise return, so both modes keep their time from here on.
        elapsedTimeSaved = true;
        if (practiseMode) return;
        TaskStatus status = TaskStatus.Nill;
        if (getStarCount() > 0) {
            // Read before setLevelPassed, which would make isLevelPassed true and turn every
            // result into Cleared.
            status = ChapterRepository.isLevelPassed(chapter, level) ? TaskStatus.Cleared : TaskStatus.Unlocked;
            try {
                ChapterRepository.setLevelPassed(chapter, level, context);
            } catch (JSONException e) {
                // Rethrown unchecked so this method needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        args.putSerializable("taskStatus", status);
    }
}
