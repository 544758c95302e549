/*
 * Reads and writes a user's coin row through Room. getCoins returns null when the user has no row
 * yet; insert creates the row and update changes it, matched by primary key.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.obremex.mathstricks.data.database.CoinModel;

/** The user's coin balance row. */
@Dao
public interface CoinDao {
    @Query("SELECT * FROM user_coins WHERE user_id = :userId")
    CoinModel getCoins(String userId);

    @Insert
    long insert(CoinModel coins);

    @Update
    void update(CoinModel coins);
}
