/*
 * Tests PractiseModel. It covers the star count derived from the share of correct answers and the
 * TaskStatus that saveSessionProgress writes into its Bundle under "taskStatus". It also covers
 * when hasMoreProblems ends a timed task or a practice run configured in the
 * "PracticeModeSettings" preferences.
 */
package app.ratingprompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.obremex.mathstricks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.answers.Answer;
import enums.TaskStatus;

@RunWith(RobolectricTestRunner.class)
public class PractiseModelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Saves progress for the addition chapter into a fresh Bundle and returns the status it wrote,
     * or null if none was written.
     */
    private TaskStatus save(PractiseModel model) {
        Bundle args = new Bundle();
        model.saveSessionProgress(R.string.chapter_addition, args, null);
        return (TaskStatus) args.getSerializable("taskStatus");
    }

    @Test
    public void starsFollowTheShareRightAndAStarredTaskClearsItsLevel() {
        PractiseModel model = new PractiseModel(context);
        model.setLevel(2);
        // Ten answers that all start out wrong, so the first save reports Nill.
        for (int i = 0; i < 10; i++) model.getResults().add(new Answer("1 + 1", "2"));
        assertEquals(TaskStatus.Nill, save(model));
        StringBuilder stars = new StringBuilder();
        // Marks one more answer correct per step. Stars are 0 up to five right, 1 at six or seven,
        // 2 at eight or nine, and 3 at ten.
        for (Answer answer : model.getResults()) {
            answer.setCorrect(true);
            stars.append(model.getStarCount());
        }
        assertEquals("0000011223", stars.toString());
        // The first three-star save unlocks the level and marks level 2 as passed. Saving the same
        // result again reports Cleared, and practice mode writes no status at all.
        assertEquals(TaskStatus.Unlocked, save(model));
        assertTrue(ChapterRepository.isLevelPassed(R.string.chapter_addition, 2));
        assertEquals(TaskStatus.Cleared, save(model));
        model.setPractiseMode(true);
        assertNull(save(model));
    }

    @Test
    public void aTaskEndsWithItsClockAndAPracticeRunsItsSettings() {
        PractiseModel model = new PractiseModel(context);
        // Outside practice, the boolean argument alone decides whether the task continues.
        assertTrue(model.hasMoreProblems(null, true));
        assertFalse(model.hasMoreProblems(null, false));
        // One problem and a timer of 0: the run becomes untimed and ends after a single answer,
        // whatever the boolean says.
        context.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).edit()
                .putInt("noOfProblems", 1).putInt("timerValue", 0).apply();
        model.setPractiseMode(true);
        assertTrue(model.hasMoreProblems(null, false));
        assertFalse(model.isQuestionTimed());
        model.getResults().add(new Answer("1 + 1", "2"));
        assertFalse(model.hasMoreProblems(null, true));
    }
}
