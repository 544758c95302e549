/*
 * Tracks a daily login streak in one database record per user. getInstance loads or creates the
 * record and records a login for today on every call. recordLogin compares calendar days, spends
 * freezes to cover gaps, grants milestone freezes and then saves. buyFreeze spends coins before
 * adding a freeze. save inserts the record the first time and updates it afterwards.
 */
package app.streaks;

import android.content.Context;

import com.obremex.mathstricks.data.database.AppDatabase;
import com.obremex.mathstricks.data.database.StreakRecordModel;
import com.obremex.mathstricks.gamification.coins.CoinManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The daily login streak, kept in streak_records. Each day the app asks for it counts as a login:
 * the next day grows the streak, a missed day takes one freeze, and a missed day without a freeze
 * breaks the streak. Reaching 7, 30 and 100 days earns a freeze once each.
 */
public class StreakManager {
    /**
     * Each milestone grants one freeze the first time the streak reaches it. Claimed milestones
     * stay in the record, so a later streak does not earn them again.
     */
    static final int[] MILESTONES = {7, 30, 100};
    public static final int FREEZE_PRICE = 50;

    private static StreakManager instance;
    private final Context context;
    /**
     * The record is loaded once per instance and kept in memory; every change is made on it and
     * then written by save.
     */
    private final StreakRecordModel record;

    private StreakManager(Context context) {
        this.context = context;
        StreakRecordModel saved = AppDatabase.getInstance(context).getStreakDao().getStreak(CoinManager.USER_ID);
        if (saved == null) {
            saved = new StreakRecordModel();
            saved.userId = CoinManager.USER_ID;
        }
        record = saved;
    }

    public static synchronized StreakManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new StreakManager(context.getApplicationContext());
        }
        // This runs on every call, but recordLogin returns early when today is already recorded,
        // so repeated calls on the same day change nothing.
        instance.recordLogin(new Date());
        return instance;
    }

    private static SimpleDateFormat dayFormat(TimeZone zone) {
        // Locale.US keeps the digits and the pattern fixed whatever the device language, so stored
        // days compare correctly as plain strings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    void recordLogin(Date now) {
        // Today is taken in the device's time zone, so the day changes at local midnight.
        String today = dayFormat(TimeZone.getDefault()).format(now);
        if (today.equals(record.lastLoginDate)) return;
        if (record.lastLoginDate.isEmpty()) {
            startStreak(today);
        } else {
            // Example: a last login three days ago gives a daysBetween of 3 and a missed of 2.
            // With 2 freezes, both are spent and the streak grows by one; with only 1, the streak
            // breaks and restarts at 1. A login on the next day gives a missed of 0.
            long missed = daysBetween(record.lastLoginDate, today) - 1;
            // A negative gap means today is earlier than the stored day, for example after a clock
            // change; nothing is recorded and nothing is saved.
            if (missed < 0) return;
            // A consecutive day, with missed equal to 0, also takes this branch and spends no
            // freezes.
            if (missed <= record.freezeCount) {
                record.freezeCount -= missed;
                record.lifetimeFreezesUsed += missed;
                record.currentStreak++;
            } else {
                record.totalStreakBreaks++;
                // A break restarts the streak at 1 but keeps longestStreak and the claimed
                // milestones.
                startStreak(today);
            }
        }
        record.longestStreak = Math.max(record.longestStreak, record.currentStreak);
        for (int milestone : MILESTONES) {
            if (record.currentStreak >= milestone && !record.milestonesClaimed.contains(milestone)) {
                record.milestonesClaimed.add(milestone);
                record.freezeCount++;
                record.lifetimeFreezesEarned++;
            }
        }
        record.lastLoginDate = today;
        save();
    }

    private void startStreak(String today) {
        record.currentStreak = 1;
        record.streakStartDate = today;
    }

    private static long daysBetween(String from, String to) {
        try {
            // Both days are parsed in UTC, where every day is exactly 24 hours, so daylight saving
            // cannot shift the count by one.
            SimpleDateFormat utc = dayFormat(TimeZone.getTimeZone("UTC"));
            return TimeUnit.MILLISECONDS.toDays(utc.parse(to).getTime() - utc.parse(from).getTime());
        } catch (ParseException e) {
            // An unreadable date gives the largest possible gap, so the streak breaks instead of
            // continuing.
            return Long.MAX_VALUE;
        }
    }

    public int getCurrentStreak() {
        return record.currentStreak;
    }

    public int getStreak() {
        return record.currentStreak;
    }

    public int getLongestStreak() {
        return record.longestStreak;
    }

    public int getFreezeCount() {
        return record.freezeCount;
    }

    /** Buys one freeze for FREEZE_PRICE coins; false when the balance does not cover it. */
    public boolean buyFreeze(CoinManager coinManager) {
        // A refused spend changes nothing. On success, the freeze and its lifetime count are saved
        // together.
        if (!coinManager.spendCoins(FREEZE_PRICE, "streak_freeze", null)) return false;
        record.freezeCount++;
        record.lifetimeFreezesEarned++;
        save();
        return true;
    }

    public void save() {
        record.lastUpdated = System.currentTimeMillis();
        // An id of 0 means the record has never been stored; the id returned by insert makes every
        // later save update the same row.
        if (record.id == 0) {
            record.id = AppDatabase.getInstance(context).getStreakDao().insert(record);
        } else {
            AppDatabase.getInstance(context).getStreakDao().update(record);
        }
    }
}
