/*
 * A CardView holding one TextView. It stays empty until load is called. load reads the user's
 * saved session records for a workout and level, then shows the level title, the record count and
 * the highest score.
 */
package com.obremex.mathstricks.util.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.data.database.AppDatabase;

import java.util.List;

import app.core.AppConfig;
import app.ratingprompt.ChapterRepository;
import app.ratingprompt.UserIdProvider;
import entities.SessionRecord;
import enums.TaskMode;

/** A card with the saved sessions of a level: how many and the best score. */
public class SkillDevelopmentCard extends CardView {
    private final TextView text;

    public SkillDevelopmentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text view is created in code and is the card's only child.
        text = new TextView(context);
        int pad = getResources().getDimensionPixelSize(R.dimen.card_padding_practise);
        text.setPadding(pad, pad, pad, pad);
        addView(text);
    }

    public void load(int workoutId, int level) {
        Context context = getContext();
        // Records are filtered by user id, task mode, the current workout category, the chapter
        // key for the workout and the level.
        List<SessionRecord> records = AppDatabase.getInstance(context).getCoinTransactionDao().getRecords(
                UserIdProvider.getUserId(context), TaskMode.TASK_MODE.getValue(),
                AppConfig.getWorkoutCategory(context).getValue(), ChapterRepository.getChapter(workoutId, context).getKey(), level);
        // With no records the count is 0 and the best score is shown as 0.
        int best = 0;
        // Scores are stored as strings and parsed here; a non-numeric score throws
        // NumberFormatException.
        for (SessionRecord record : records) best = Math.max(best, Integer.parseInt(record.score));
        text.setText(context.getString(R.string.skill_card_text, ChapterRepository.getLevelTitle(workoutId, level, context), records.size(), best));
    }
}
