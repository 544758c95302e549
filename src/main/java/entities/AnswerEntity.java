/*
 * Room entity for one answered question of a saved session. create fills every column except id,
 * which Room assigns on insert because autoGenerate treats 0 as unset.
 */
package entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One answer given in a saved session, tied to its record (table made by migration 8→9). */
@Entity(tableName = "session_answers")
public class AnswerEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    /**
     * Holds the SessionRecord.id that insertRecords wrote back, which ties the answer to its
     * session row.
     */
    public long recordId;
    public String userId;
    public int difficulty;
    public String question;
    public String answer;
    public String correctAnswer;
    public float timeTaken;
    public boolean correct;

    public static AnswerEntity create(long recordId, String userId, int difficulty, String question, String answer,
                                      String correctAnswer, float timeTaken, boolean correct) {
        AnswerEntity entity = new AnswerEntity();
        entity.recordId = recordId;
        entity.userId = userId;
        entity.difficulty = difficulty;
        entity.question = question;
        entity.answer = answer;
        entity.correctAnswer = correctAnswer;
        entity.timeTaken = timeTaken;
        entity.correct = correct;
        return entity;
    }
}
