/*
 * Looks up and stores one row per user and shield type. getShield returns null when the pair has
 * no row, and LIMIT 1 keeps a single row if several match.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.obremex.mathstricks.data.database.UserShieldModel;

/** The user's stock of each shield type. */
@Dao
public interface ShieldDao {
    @Query("SELECT * FROM user_shields WHERE user_id = :userId AND shield_type = :shieldType LIMIT 1")
    UserShieldModel getShield(String userId, String shieldType);

    @Insert
    long insert(UserShieldModel shield);

    @Update
    void update(UserShieldModel shield);
}
