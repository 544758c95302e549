/*
 * Room DAO for session history and coin transactions. insertRecords must run before insertAnswers,
 * because it writes the generated id back onto the record, and each AnswerEntity.recordId must
 * carry that id to tie the answer to its session.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import com.obremex.mathstricks.data.database.CoinTransactionModel;

import entities.AnswerEntity;
import entities.SessionRecord;

/** Saved sessions and their answers, and the coin transactions. */
@Dao
public abstract class CoinTransactionDao {
    /**
     * Matches all five columns, so it returns every saved session of one user's chapter level, in
     * no set order.
     */
    @Query("SELECT * FROM session_records WHERE userId = :userId AND mode = :mode AND difficulty = :difficulty"
            + " AND code = :chapterKey AND level = :level")
    public abstract List<SessionRecord> getRecords(String userId, int mode, int difficulty, String chapterKey, int level);

    /** The chapter levels played in a difficulty and mode, once each, latest first. */
    @Query("SELECT * FROM session_records WHERE difficulty = :difficulty AND mode = :mode"
            + " GROUP BY code, level ORDER BY MAX(date) DESC")
    public abstract List<SessionRecord> getTasks(int difficulty, int mode);

    @Insert
    public abstract long insertRecord(SessionRecord record);

    /** Inserts the record and gives it its generated id, which the answers saved next refer to. */
    public void insertRecords(SessionRecord record) {
        // Room's insert returns the new row id. Storing it in record.id keeps the object in step
        // with its row.
        record.id = insertRecord(record);
    }

    @Insert
    public abstract void insertAnswers(List<AnswerEntity> answers);

    /**
     * Returns the row id Room assigned to the new transaction.
     */
    @Insert
    public abstract long insertTransaction(CoinTransactionModel transaction);

    /** The user's coin transactions, latest first. */
    @Query("SELECT * FROM coin_transactions WHERE user_id = :userId ORDER BY timestamp DESC, id DESC")
    public abstract List<CoinTransactionModel> getTransactions(String userId);
}
