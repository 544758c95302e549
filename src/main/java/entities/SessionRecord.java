/*
 * Room entity for one finished session. create copies the points, counts and time out of a
 * SessionSummary, so the row keeps those values even if the summary changes later.
 */
package entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

import session.SessionSummary;

/** One saved session of a chapter level (table made by migration 8→9). */
@Entity(tableName = "session_records")
public class SessionRecord {
    /**
     * Stays 0 from create until CoinTransactionDao.insertRecords stores the generated id in it.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String userId;
    public int mode;
    public int difficulty;
    /** The chapter's key, the name of its title string. */
    public String code;
    public int level;
    public String score;
    public int correctCount;
    public int wrongCount;
    public long timeTaken;
    public Date date;

    public static SessionRecord create(String userId, int mode, int difficulty, String chapterKey, int level,
                                       SessionSummary summary, Date date) {
        SessionRecord item = new SessionRecord();
        item.userId = userId;
        item.mode = mode;
        item.difficulty = difficulty;
        item.code = chapterKey;
        item.level = level;
        // The points arrive as text and are stored in the String score column.
        item.score = summary.getPoints();
        item.correctCount = summary.getCorrectCount();
        item.wrongCount = summary.getWrongCount();
        item.timeTaken = summary.getTimeTaken();
        item.date = date;
        return item;
    }
}
