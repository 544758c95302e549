/*
 * Shows the topic list for one chapter. onCreate reads the chapter id and header position from the
 * intent extras and builds the items with TopicListBuilder for that header position. It shows them
 * through a ChapterAdapter and uses the chapter id, a string resource id, for both the action bar
 * title and the title text.
 */
package com.obremex.mathstricks;

import app.ui.ChapterAdapter;

import content.TopicListBuilder;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class TrainerActivity extends AppCompatActivity {

    /**
     * Stays -1 when no extras are passed. It is later used as a string resource id for the title.
     */
    private int chapterId = -1;
    private int headerPos = 1;
    private TextView titleText, subtitleText;
    private ListView chapterList;
    private AppCompatActivity activity;
    private Bundle intentExtras = null;
    private Context appContext = null;

    /**
     * Builds the list of items for the current header position.
     *
     * @return the generated items
     */
    private ArrayList loadProblems() {

        // The builder receives this activity, the topics string resource and the current header
        // position.
        TopicListBuilder builder = new TopicListBuilder(
                this,
                R.string.topics, headerPos
        );
        return builder.generate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trainer);

        appContext = getApplicationContext();
        activity = this;

        intentExtras = getIntent().getExtras();

        if (intentExtras != null) {
            // When extras exist but a key is missing, getInt returns 0, replacing the field
            // default.
            chapterId = intentExtras.getInt("chapterId");
            headerPos = intentExtras.getInt("headerPos");
        }

        // Get references to the views of the layout
        titleText = findViewById(R.id.chapter_title);
        subtitleText = findViewById(R.id.chapter_description);
        chapterList = findViewById(R.id.chapter_list);


        // Get header list based on resource id
        ArrayList problems = loadProblems();

        ChapterAdapter adapter = new ChapterAdapter(activity, chapterId, problems);

        chapterList.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The chapter id must be a valid string resource id. It supplies the action bar title and
        // the title view.
        getSupportActionBar().setTitle(appContext.getResources().getString(chapterId));
        titleText.setText(appContext.getResources().getString(chapterId));
    }
}
