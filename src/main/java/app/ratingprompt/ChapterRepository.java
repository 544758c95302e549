/*
 * Reads the chapter catalogue once into a static cache and answers questions about chapters and
 * levels from it, joining it with per-chapter progress kept in SharedPreferences. A chapter is
 * addressed by its string resource id, whose position in CHAPTER_IDS is its index in the JSON
 * array. Methods taking a Context call load first; those without one need load to have run
 * already, since they read the cached array and appContext directly. setLevelPassed writes
 * progress that the unlock, score and summary methods read back, and createProblem turns a level's
 * JSON into a ready Problem.
 */
package app.ratingprompt;

import android.content.Context;
import android.content.SharedPreferences;

import com.obremex.mathstricks.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import app.problems.DecimalProblem;
import app.problems.Problem;
import app.problems.TrickProblem;
import app.progress.ChapterProgressInfo;
import items.FilterOption;
import stats.Summary;

/**
 * The workout chapters, their levels (res/raw/chapters.json) and the levels each user has
 * cleared. A chapter id is the string id of the chapter's name. Levels are numbered from 1.
 * Cleared levels are kept per chapter key as a JSON array in the "chapter_progress" preferences;
 * a level is unlocked once every level before it is cleared.
 * The members without a Context use the catalogue and the application context that the first
 * call with a Context loaded.
 */
public class ChapterRepository {

    /** In the order of the chapters in res/raw/chapters.json. */
    private static final int[] CHAPTER_IDS = {
            R.string.chapter_addition, R.string.chapter_subtraction, R.string.chapter_multiplication,
            R.string.chapter_division, R.string.chapter_squares, R.string.chapter_decimals,
            R.string.chapter_percentages, R.string.chapter_tricks
    };

    /**
     * Null until the first load and never reloaded after that.
     */
    private static JSONArray chapters;
    /**
     * Taken from ctx.getApplicationContext() on every load; progress() opens the preferences
     * through it.
     */
    private static Context appContext;

    public static class Chapter {
        private final String name;
        private final String key;
        private final String subtitle;

        Chapter(String name, String key, String subtitle) {
            this.name = name;
            this.key = key;
            this.subtitle = subtitle;
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public String getId() {
            return key;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

    private static void load(Context ctx) {
        // Placed before the cache check, so every call refreshes appContext even when the
        // catalogue is already cached.
        appContext = ctx.getApplicationContext();
        if (chapters != null) return;
        try (InputStream in = ctx.getResources().openRawResource(R.raw.chapters)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            chapters = new JSONObject(text).getJSONArray("chapters");
        } catch (IOException | JSONException e) {
            // Unchecked, so callers need not declare it; an unreadable catalogue fails the first
            // call that needs it.
            throw new IllegalStateException("Chapter data cannot be read", e);
        }
    }

    private static JSONObject chapter(int chapterId) {
        // Linear search: position i in CHAPTER_IDS selects chapters[i]; optJSONObject gives null
        // when the file has fewer entries.
        for (int i = 0; i < CHAPTER_IDS.length; i++) {
            if (CHAPTER_IDS[i] == chapterId) return chapters.optJSONObject(i);
        }
        throw new IllegalArgumentException("No chapter " + chapterId);
    }

    private static JSONObject chapter(int chapterId, Context ctx) {
        load(ctx);
        return chapter(chapterId);
    }

    private static JSONObject level(int chapterId, int level, Context ctx) {
        // Levels are numbered from 1, so level 1 is index 0; an index outside the array gives
        // null.
        return chapter(chapterId, ctx).optJSONArray("levels").optJSONObject(level - 1);
    }

    private static int levelCount(int chapterId) {
        return chapter(chapterId).optJSONArray("levels").length();
    }

    private static SharedPreferences progress() {
        return appContext.getSharedPreferences("chapter_progress", Context.MODE_PRIVATE);
    }

    private static Set<Integer> passedLevels(int chapterId) {
        Set<Integer> passed = new HashSet<>();
        try {
            // The preference key is the chapter's JSON "key"; a missing entry reads as "[]", so a
            // new chapter has no passed levels.
            JSONArray levels = new JSONArray(progress().getString(chapter(chapterId).optString("key"), "[]"));
            for (int i = 0; i < levels.length(); i++) passed.add(levels.getInt(i));
        } catch (JSONException e) {
            throw new IllegalStateException("Chapter progress cannot be read", e);
        }
        return passed;
    }

    /** The number of levels cleared in a row from level 1. */
    private static int clearedLevels(int chapterId) {
        Set<Integer> passed = passedLevels(chapterId);
        int cleared = 0;
        while (passed.contains(cleared + 1)) cleared++;
        return cleared;
    }

    public static int[] getChapterIds() {
        // A copy, so callers cannot reorder the ids that index the JSON array.
        return CHAPTER_IDS.clone();
    }

    public static Chapter getChapter(int chapterId, Context ctx) {
        JSONObject chapter = chapter(chapterId, ctx);
        // The name is the localized resource text, while key and subtitle come from the JSON.
        return new Chapter(ctx.getString(chapterId), chapter.optString("key"), chapter.optString("subtitle"));
    }

    public static String getChapterName(int chapterId, Context ctx) {
        return getChapter(chapterId, ctx).getName();
    }

    public static String getWorkoutName(int chapterId, Context ctx) {
        return getChapterName(chapterId, ctx);
    }

    /** The id of the chapter with this name or key, or 0 when there is none. */
    public static int getChapterInfoId(String chapterTitle, Context ctx) {
        // Each pass builds a full Chapter; the first whose name or key matches wins.
        for (int chapterId : CHAPTER_IDS) {
            Chapter chapter = getChapter(chapterId, ctx);
            if (chapter.getName().equals(chapterTitle) || chapter.getKey().equals(chapterTitle)) return chapterId;
        }
        return 0;
    }

    public static String getTitle(int chapterId, int level, Context ctx) {
        return level(chapterId, level, ctx).optString("title");
    }

    public static String getDescription(int chapterId, int level, Context ctx) {
        return level(chapterId, level, ctx).optString("description");
    }

    public static String getSubtitle(int chapterId, int level, Context ctx) {
        // load is needed here because levelCount reads the cache without a Context.
        load(ctx);
        // The format arguments are the level and the chapter's level count, e.g. 3 and 10.
        return ctx.getString(R.string.chapter_level_subtitle, level, levelCount(chapterId));
    }

    public static String getLevelTitle(int chapterId, int level, Context ctx) {
        return ctx.getString(R.string.chapter_level_title, getChapterName(chapterId, ctx), level);
    }

    public static String getLevelSubtitle(int chapterId, int level, Context ctx) {
        return getTitle(chapterId, level, ctx);
    }

    public static String getRewardDescription(int chapterId, Context ctx) {
        return chapter(chapterId, ctx).optString("reward");
    }

    /** The number of levels in one group of the chapter's level list. */
    public static int getTasksPerLevel(int chapterId) {
        // Reads the cache only, so load must have run; a missing field gives 0.
        return chapter(chapterId).optInt("tasksPerLevel");
    }

    public static int getStreakInterval(int chapterId) {
        return chapter(chapterId).optInt("streakInterval");
    }

    public static boolean hasFixedQuestions(Context ctx, int level, int chapterId) {
        return chapter(chapterId, ctx).optBoolean("fixedQuestions");
    }

    /**
     * "played, current" as zero-based level indexes, e.g. "3, 4" after level 4 was cleared as the
     * fourth in a row. AppConfig.getWorkoutLevelRange reads it back.
     */
    public static String getLevelRange(int chapterId, int level, Context ctx) throws JSONException {
        // Joins the given level with the run of cleared levels, e.g. level 3 and a run of 4 give
        // "3, 4".
        return level + ", " + getLastWorkoutScore(chapterId, ctx);
    }

    public static boolean isLevelPassed(int chapterId, int level) {
        // Any passed level counts, whether or not it is in the run from level 1.
        return passedLevels(chapterId).contains(level);
    }

    public static boolean isLevelUnlocked(int chapterId, int level) {
        // With passed {1, 2, 4} the run is 2, so levels 1 to 3 are unlocked and level 4 is not,
        // though it is passed.
        return level <= clearedLevels(chapterId) + 1;
    }

    public static boolean isLevelSupported(int level, int chapterId) {
        return isLevelUnlocked(chapterId, level);
    }

    /** The zero-based index of the first level not yet cleared. */
    public static int toDisplayLevel(int chapterId) {
        return clearedLevels(chapterId);
    }

    /** Records a cleared level, which unlocks the next one once those before it are cleared. */
    public static void setLevelPassed(int chapterId, int level, Context ctx) throws JSONException {
        String key = chapter(chapterId, ctx).optString("key");
        JSONArray levels = new JSONArray(progress().getString(key, "[]"));
        // Checked so a level replayed after clearing is not appended twice; the array keeps the
        // order in which levels were first cleared.
        if (!isLevelPassed(chapterId, level)) levels.put(level);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // reads right after see the new level.
        progress().edit().putString(key, levels.toString()).apply();
    }

    /** The chapter's score: the number of levels cleared in a row from level 1. */
    public static int getLastWorkoutScore(int chapterId, Context ctx) throws JSONException {
        load(ctx);
        return clearedLevels(chapterId);
    }

    /** Whether level totalAttempted is among the lastWorkoutScore levels cleared in a row. */
    public static boolean isRatingPromptShown(int chapterId, int totalAttempted, int lastWorkoutScore, Context ctx) throws JSONException {
        return totalAttempted <= lastWorkoutScore;
    }

    public static ChapterProgressInfo getChapterSummary(int chapterId, Context ctx) throws JSONException {
        load(ctx);
        // completed counts every passed level, not just the run, so {1, 2, 4} in a 10-level
        // chapter gives 3 of 10.
        return new ChapterProgressInfo(levelCount(chapterId), passedLevels(chapterId).size());
    }

    /** Levels cleared of all levels, in one chapter or, for a null id, in all chapters. */
    public static Summary getSummary(Integer chapterId, Context ctx) throws JSONException {
        if (chapterId != null) return getChapterSummary(chapterId, ctx);
        // Adds up totals and completions over every chapter in CHAPTER_IDS.
        int total = 0, completed = 0;
        for (int id : CHAPTER_IDS) {
            Summary summary = getChapterSummary(id, ctx);
            total += summary.getTotal();
            completed += summary.getCompleted();
        }
        return new Summary(total, completed);
    }

    public static Summary load(Integer chapterId, Context ctx) throws JSONException {
        return getSummary(chapterId, ctx);
    }

    public static FilterOption getFilterOption(int chapterId, Context ctx) {
        return new FilterOption(chapterId, getChapter(chapterId, ctx).getKey(), ctx);
    }

    private static int[] range(JSONObject level, String name) {
        // A level without this range falls back to "a", so one range serves both operands; missing
        // bounds read as 0.
        JSONArray range = level.has(name) ? level.optJSONArray(name) : level.optJSONArray("a");
        return new int[]{range.optInt(0), range.optInt(1)};
    }

    private static BigDecimal[] decimalRange(JSONObject level, String name) {
        JSONArray range = level.optJSONArray(name);
        // Read as strings so the written scale survives: "1.0" keeps one place, which
        // DecimalProblem then draws at.
        return new BigDecimal[]{new BigDecimal(range.optString(0)), new BigDecimal(range.optString(1))};
    }

    /** A problem of the chapter's operation over the level's ranges, with its first question drawn. */
    public static Problem createProblem(int chapterId, int level, Context ctx) {
        JSONObject chapter = chapter(chapterId, ctx);
        JSONObject data = level(chapterId, level, ctx);
        // A level's own "op" overrides the chapter's.
        String op = data.optString("op", chapter.optString("op"));
        // The seconds per question come from the chapter and are shared by all its levels.
        double seconds = chapter.optDouble("seconds");
        Problem problem;
        // "kind" picks the Problem class; any other value, or none, gives a plain integer Problem.
        switch (chapter.optString("kind")) {
            case "decimal":
                problem = new DecimalProblem(op, decimalRange(data, "a"), decimalRange(data, "b"), seconds);
                break;
            case "trick":
                problem = new TrickProblem(data.optString("trick"), op, range(data, "a"), range(data, "b"), seconds);
                break;
            default:
                problem = new Problem(op, range(data, "a"), range(data, "b"), seconds);
        }
        // Drawn here so the returned problem already has its question text and answer.
        problem.generate();
        return problem;
    }
}
