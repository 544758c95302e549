/*
 * Room entity for how many of one shield type a user holds, with lifetime earned and used counts.
 */
package com.obremex.mathstricks.data.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** The user's stock of one shield type (table made by migration 7→8). */
@Entity(tableName = "user_shields", indices = {@Index("user_id")})
public class UserShieldModel {
    // The user_id index is not unique, so one user can have a row for each shield type.
    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    @ColumnInfo(name = "user_id")
    public String userId = "";
    @NonNull
    @ColumnInfo(name = "shield_type")
    public String shieldType = "";
    @ColumnInfo(defaultValue = "0")
    public int quantity;
    @ColumnInfo(name = "lifetime_earned", defaultValue = "0")
    public int lifetimeEarned;
    @ColumnInfo(name = "lifetime_used", defaultValue = "0")
    public int lifetimeUsed;
    // Unlike the counters, last_updated has no column default.
    @ColumnInfo(name = "last_updated")
    public long lastUpdated;
}
