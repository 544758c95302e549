/*
 * Room entity for one favourite level: the user, the workout category, the chapter id as text and
 * the level, plus the date it was marked.
 */
package com.obremex.mathstricks.data.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/** A level the user marked as favourite (table made by migration 6→7). */
@Entity(tableName = "favorites")
public class FavoriteEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    public String userId = "";
    @ColumnInfo(name = "workout_category")
    public int workoutCategory;
    public String chapterId;
    public int level;
    /**
     * Defaults to the moment the object is created; Room needs a Date type converter to store it.
     */
    @NonNull
    @ColumnInfo(name = "favorite_date")
    public Date favoriteDate = new Date();
}
