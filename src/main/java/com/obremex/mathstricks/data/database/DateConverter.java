/*
 * Room type converter between Date and epoch milliseconds, mapping null to null in both
 * directions.
 */
package com.obremex.mathstricks.data.database;

import androidx.room.TypeConverter;

import java.util.Date;

/** Stores a Date as its epoch milliseconds. */
public class DateConverter {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
