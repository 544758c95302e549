/*
 * Displays one page of a session summary, chosen by a position argument: 0 shows the text figures,
 * 1 a success/failure pie chart, and 2 a line chart. newInstance stores the position and a
 * Parcelable SessionSummary in the arguments, and onCreate reads them back. onCreateView binds
 * every subview before calling the show method that matches the position. Each show method sets
 * the visibility of all four panels itself.
 */
package app.fragments;

import app.charts.LineChartHelper;
import app.charts.PieChartHelper;

import session.SessionSummary;

import app.practise.PractiseMode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import com.obremex.mathstricks.R;

public class SessionSummaryFragment extends Fragment
{
    /**
     * Read from the arguments in onCreate. Any value other than 0, 1 or 2 calls no show method, so
     * every panel keeps its layout default.
     */
    private int position;

    private SessionSummary summary;

    private LineChart lineChart;
    private LineChartHelper lineChartHelper;

    private PieChart pieChart;
    private PieChartHelper pieChartHelper;

    private FrameLayout chartContainer;
    private LinearLayout practiseLayout;
    private ListView listView;
    private LinearLayout emptyLayout;

    private TextView scoreView;
    private TextView titleView;
    private TextView percentView;
    private TextView messageView;
    private LinearLayout summaryLayout;

    /**
     * The score is concatenated with an empty string because TextView.setText(int) would treat a
     * bare int as a resource id. The percent gets a "%" suffix, so a value of 80 is shown as
     * "80%".
     */
    private void showSummary() {
        practiseLayout.setVisibility(View.GONE);
        chartContainer.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.VISIBLE);

//			Score
        scoreView.setText("" + summary.getScore());

        titleView.setText(summary.getTitle());

//			Percent correct
        percentView.setText(summary.getPercentCorrect() + "%");

        messageView.setText(summary.getMessage());
    }

	/**
	 * The pie data is the summary's success and failure counts, always passed with
	 * PractiseMode.Practise. getActivity() is dereferenced, which holds because this runs from
	 * onCreateView while the fragment is attached.
	 */
	private void showPieChart() {
		chartContainer.setVisibility(View.VISIBLE);
		practiseLayout.setVisibility(View.GONE);
		summaryLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);

		// Pie chart: success/failure ratio
		pieChartHelper = new PieChartHelper(
				summary.getSuccessCount(),
				summary.getFailureCount(),
				PractiseMode.Practise,
				getActivity()
		);

		pieChartHelper.showChart(
				pieChart,
				getActivity().getString(R.string.string_success_vs_failure),
				true
		);

	}

	/**
	 * The line chart is built only from the summary's line points and is titled with a motivation
	 * string resource.
	 */
	private void showLineChart() {
        practiseLayout.setVisibility(View.GONE);
        chartContainer.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        lineChartHelper = new LineChartHelper(summary.getLinePoints());
        lineChartHelper.showChart(
                lineChart,
                getString(R.string.motivation_motivation)
        );

    }

    /**
     * The summary travels as a Parcelable inside the arguments bundle, so it is restored along
     * with the arguments when the fragment is recreated.
     */
    public static SessionSummaryFragment newInstance(int sectionNumber, SessionSummary summary) {
        SessionSummaryFragment fragment = new SessionSummaryFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", sectionNumber);
        arguments.putParcelable("session_summary", summary);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The arguments bundle is used without a null check, so the fragment must be created
        // through newInstance.
        Bundle arguments = this.getArguments();
        position = arguments.getInt("position");

        summary = arguments.getParcelable("session_summary");
    }

    // ________________________________________________________
    //
    //          oncreateView
    // ________________________________________________________
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View viewTree;

        viewTree = inflater.inflate(R.layout.fragment_session_summary, container, false);

        {
	        chartContainer = viewTree.findViewById(R.id.chartContainer);
	        practiseLayout = viewTree.findViewById(R.id.practiseLayout);

	        pieChart = viewTree.findViewById(R.id.pieChart);
	        lineChart = viewTree.findViewById(R.id.lineChart);

	        listView = viewTree.findViewById(R.id.questionList);

	        emptyLayout = viewTree.findViewById(R.id.emptyLayout);
            summaryLayout = viewTree.findViewById(R.id.summaryLayout);

            scoreView = viewTree.findViewById(R.id.scoreView);
            titleView = viewTree.findViewById(R.id.titleView);
            percentView = viewTree.findViewById(R.id.percentView);
            messageView = viewTree.findViewById(R.id.messageView);

            // These are independent checks on one value, so at most one show method runs.
            if(position == 0) showSummary();
	        if(position == 1) showPieChart();
	        if(position == 2) showLineChart();
        }
        // ViewCompat applies the elevation where the platform supports it and does nothing on
        // older versions.
        ViewCompat.setElevation(viewTree, 50);

        return viewTree;
    }

}
