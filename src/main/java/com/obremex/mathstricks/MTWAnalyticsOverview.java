/*
 * Builds an analytics dashboard with a pie chart of completed versus total tasks, an overall bar
 * chart, a spinner that filters the pie by chapter, and a list of the user's tasks read from the
 * local database. onCreate binds every view first, then sets up the toolbar and spinner, draws
 * both charts for the overall scope, and fills the task list. The spinner and the initial refresh
 * both go through updatePieChart, which reloads the shared summary field and redraws the pie and
 * the progress text from it. A null chapter id means the overall scope throughout. Tapping a task
 * opens the workout screen for that task's chapter and level, and closes this screen.
 */
package com.obremex.mathstricks;

import app.core.AppConfig;
import app.ratingprompt.ChapterRepository;
import app.ui.TaskListAdapter;

import charts.BarChartHelper;
import app.charts.PieChartHelper;

import entities.SessionRecord;
import items.FilterOption;

import model.DifficultyLevel;
import enums.TaskMode;

import stats.Summary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.obremex.mathstricks.data.database.AppDatabase;
import com.obremex.mathstricks.font.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Displays user analytics including task progress, charts, and upcoming tasks.
 */
public class MTWAnalyticsOverview extends BaseActivity {

    private Toolbar toolbar;
    private PieChart pieChart;
    private RobotoTextView progressText;
    private ListView taskList;
    private CardView listCard;
    private BarChart barChart;
    private Spinner filterSpinner;
    private TextView emptyMessage;

    private PieChartHelper pieChartHelper;
    private BarChartHelper barChartHelper;

    /**
     * Holds the summary from the most recent load. loadSummary overwrites it, and updatePieChart
     * reads it straight afterwards.
     */
    private Summary summary;
    /**
     * Load summary for given chapter or overall.
     */

        private void loadSummary(Integer chapterId) {

            try {

                // On JSONException only the stack trace is printed, so the field keeps whatever
                // value it held before the call.
                summary = ChapterRepository.getSummary(chapterId, activityContext);

            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

        private void drawBarChart() {
            // A new helper is built on every draw. The pie helper, by contrast, is created once
            // and reused.
            barChartHelper = new BarChartHelper(activityContext);
            barChartHelper.draw(barChart, getString(R.string.overall_progress_heading));
        }

    /**
     * Common refresh method.
     */
    private void refreshCharts(Integer chapterId) {
        // The pie chart is redrawn first, reloading the summary, and then the bar chart is
        // redrawn.
        updatePieChart(chapterId);
        drawBarChart();
    }


    private void updatePieChart(Integer chapterId) {

        loadSummary(chapterId);

        // The summary just loaded drives both the chart data and the text. For example, a total of
        // 20 and a completed count of 7 show as "7/20".
        int total = summary.getTotal();
        int comp = summary.getCompleted();

        // Created lazily on the first update and reused for every later spinner change.
        if (pieChartHelper == null) {
            pieChartHelper = new PieChartHelper(activityContext);
        }

        pieChartHelper.setData(summary);

        String heading = getString(R.string.chapters_heading);

        // A chapter id here is a string resource id, so getString gives the chapter's name. The
        // heading then becomes that name, a space, and the overview text. A null id keeps the
        // generic chapters heading.
        if (chapterId != null) {
            String chapterName = getString(chapterId);
            heading = chapterName + " " + getString(R.string.chapter_overview);
        }

        pieChartHelper.draw(pieChart, heading, false);
        progressText.setText(comp + "/" + total);
    }

    /**
     * Lists the tasks of the user's current workout category, or shows an empty message.
     */
    private void loadTaskList() {
        AppDatabase db = AppDatabase.getInstance(this);

        DifficultyLevel category = AppConfig.getWorkoutCategory(this);

        // Tasks are selected by the current workout category's id and the task-mode value.
        List<SessionRecord> tasks = db.getCoinTransactionDao().getTasks(category.getId(), TaskMode.TASK_MODE.getValue());

        if (tasks != null && !tasks.isEmpty()) {
            emptyMessage.setVisibility(View.GONE);
            taskList.setVisibility(View.VISIBLE);
            taskList.setFocusable(false);

            // This cast requires the DAO to return an ArrayList. Any other List implementation
            // would throw ClassCastException here.
            ArrayList<SessionRecord> problems = (ArrayList<SessionRecord>) tasks;
            TaskListAdapter adapter = new TaskListAdapter(this, problems);
            taskList.setAdapter(adapter);

            taskList.setOnItemClickListener((parent, view, position, id) -> {
                SessionRecord task = (SessionRecord) parent.getItemAtPosition(position);
                // The task's code serves as the chapter key used to look up the chapter's string
                // resource below.
                String chapterKey = task.code;
                // The task code is the chapter key; "chapter_" + key, lower-cased, names the chapter string;
                // getIdentifier returns 0 when no such resource exists.
                int chapterId = activityContext.getResources().getIdentifier(
                        "chapter_" + chapterKey.toLowerCase(), "string", activityContext.getPackageName());

                Intent i = new Intent(this, WorkoutActivity.class);
                Bundle b = new Bundle();
                // The id is passed on even when it is 0, which happens when no matching string
                // resource was found.
                b.putInt("chapterId", chapterId);
                b.putInt("level", task.level);
                i.putExtras(b);
                startActivity(i);
                // Finishing removes the dashboard, so going back from the workout does not return
                // here.
                finish();
            });
        } else {
            // Show empty message and collapse the card
            emptyMessage.setVisibility(View.VISIBLE);
            taskList.setVisibility(View.GONE);

            // Set card height to wrap_content
            ViewGroup.LayoutParams params = listCard.getLayoutParams();
            // Once the list is hidden, the card shrinks to fit only the empty message.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            listCard.setLayoutParams(params);

            String baseMessage = getString(R.string.empty_tasks_message);
            // Each of the three named levels puts its mode label into the message's format
            // placeholder. Any other category leaves the message unformatted.
            switch (category) {
                case BEGINNER:
                    baseMessage = String.format(baseMessage, "Beginner Mode");
                    break;
                case INTERMEDIATE:
                    baseMessage = String.format(baseMessage, "Normal Mode");
                    break;
                case ADVANCED:
                    baseMessage = String.format(baseMessage, "Advanced Mode");
                    break;
                default:
                    break;
            }
            emptyMessage.setText(baseMessage);
        }
    }

    /**
     * Initializes and applies the toolbar with title and back button.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        String title = getString(R.string.chapter_dashboard_title);
        toolbar.setTitle(title);
        // The title is set on the toolbar before it becomes the action bar, so the bar shows it.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupSpinner() {
        int[] chapterIds = ChapterRepository.getChapterIds();

        // Slot 0 is reserved for the "all" option and chapters are shifted by one. For example, 5
        // chapter ids give 6 options, with chapter i at index i + 1.
        FilterOption[] filterOptions = new FilterOption[chapterIds.length + 1];
        filterOptions[0] = new FilterOption(R.string.pie_chart_all, "ALL_TASKS",activityContext);

        for (int i = 0; i < chapterIds.length; i++) {
            int chapterId = chapterIds[i];
            FilterOption option = ChapterRepository.getFilterOption(chapterId, activityContext);
            filterOptions[i + 1] = option;
        }

        ArrayAdapter<FilterOption> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_header_item, filterOptions);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        filterSpinner.setAdapter(adapter);
        // The spinner starts on the "all" option, which matches the overall pie drawn in onCreate.
        filterSpinner.setSelection(0);

        filterSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to null, meaning overall. Any other position uses the chapter id
                // carried by the selected option.
                if (position == 0) {
                    updatePieChart(null);
                } else {
                    FilterOption selected = (FilterOption) filterSpinner.getSelectedItem();
                    updatePieChart(selected.getChapterId());
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set, and the views below found, before setupSpinner and refreshCharts
        // run, because both update the chart and the progress text.
        setContentView(R.layout.activity_analytics_overview);

        pieChart = findViewById(R.id.pieChart);
        progressText = findViewById(R.id.progressText);
        barChart = findViewById(R.id.barChart);
        taskList = findViewById(R.id.taskList);
        emptyMessage = findViewById(R.id.emptyTasksMessage);
        listCard = findViewById(R.id.listCard);
        filterSpinner = findViewById(R.id.filterSpinner);

        setupToolbar();

        setupSpinner();

        // Null draws the overall pie before the user picks any filter.
        refreshCharts(null);

        // Load task section
        loadTaskList();
    }
}
