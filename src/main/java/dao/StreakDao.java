/*
 * Reads and writes a user's streak row. getStreak returns null before the first insert, and update
 * matches the row by its primary key.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.obremex.mathstricks.data.database.StreakRecordModel;

/** The user's daily streak row. */
@Dao
public interface StreakDao {
    @Query("SELECT * FROM streak_records WHERE user_id = :userId")
    StreakRecordModel getStreak(String userId);

    @Insert
    long insert(StreakRecordModel streak);

    @Update
    void update(StreakRecordModel streak);
}
