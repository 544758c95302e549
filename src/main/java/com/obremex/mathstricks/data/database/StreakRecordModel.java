/*
 * Room entity for a user's daily streak: current and longest length, freeze stock and lifetime
 * freeze counts, breaks, and claimed milestones. Dates are kept as text, and the milestone list
 * goes through MilestoneListConverter.
 */
package com.obremex.mathstricks.data.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/** The user's daily streak, one row per user (table made by migration 7→8). */
@Entity(tableName = "streak_records", indices = {@Index(value = "user_id", unique = true)})
public class StreakRecordModel {
    // The unique index on user_id keeps one row per user.
    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    @ColumnInfo(name = "user_id")
    public String userId = "";
    @ColumnInfo(name = "current_streak", defaultValue = "0")
    public int currentStreak;
    @ColumnInfo(name = "longest_streak", defaultValue = "0")
    public int longestStreak;
    // Stored as text, with '' as the empty default.
    @NonNull
    @ColumnInfo(name = "last_login_date", defaultValue = "''")
    public String lastLoginDate = "";
    @ColumnInfo(name = "freeze_count", defaultValue = "0")
    public int freezeCount;
    @ColumnInfo(name = "lifetime_freezes_earned", defaultValue = "0")
    public int lifetimeFreezesEarned;
    @ColumnInfo(name = "lifetime_freezes_used", defaultValue = "0")
    public int lifetimeFreezesUsed;
    @ColumnInfo(name = "total_streak_breaks", defaultValue = "0")
    public int totalStreakBreaks;
    @ColumnInfo(name = "last_updated", defaultValue = "0")
    public long lastUpdated;
    @NonNull
    @ColumnInfo(name = "streak_start_date", defaultValue = "''")
    public String streakStartDate = "";
    // The column default '' matches what MilestoneListConverter reads as an empty list.
    @NonNull
    @ColumnInfo(name = "milestones_claimed", defaultValue = "''")
    public List<Integer> milestonesClaimed = new ArrayList<>();
}
