/*
 * Room entity for a user's coin balance, the running totals of coins earned and spent, and the
 * timestamps of the last changes.
 */
package com.obremex.mathstricks.data.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** The user's coin balance, one row per user (table made by migration 7→8). */
@Entity(tableName = "user_coins", indices = {@Index(value = "user_id", unique = true)})
public class CoinModel {
    // The unique index on user_id, not this key, keeps one row per user; a second row for the same
    // user violates that index.
    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    @ColumnInfo(name = "user_id")
    public String userId = "";
    @ColumnInfo(name = "current_balance", defaultValue = "0")
    public int currentBalance;
    @ColumnInfo(name = "lifetime_earned", defaultValue = "0")
    public int lifetimeEarned;
    @ColumnInfo(name = "lifetime_spent", defaultValue = "0")
    public int lifetimeSpent;
    @ColumnInfo(name = "last_updated")
    public long lastUpdated;
    @ColumnInfo(name = "last_earned_timestamp", defaultValue = "0")
    public long lastEarnedTimestamp;
    @ColumnInfo(name = "last_spent_timestamp", defaultValue = "0")
    public long lastSpentTimestamp;
}
