/*
 * Supplies the result screen's pager with a fixed three pages. Each page is a
 * SessionSummaryFragment built from its page position and the session statistics. getTabTitles
 * reads the tab labels from a string array resource.
 */
package app.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obremex.mathstricks.R;

import java.util.List;

import app.answers.Answer;
import app.fragments.SessionSummaryFragment;
import app.practise.PractiseMode;
import session.SessionSummary;

/** The result screen's pages: the summary, the right/wrong pie and the time per question. */
public class ResultPagerAdapter extends FragmentStateAdapter {
    private final SessionSummary statistics;

    public ResultPagerAdapter(FragmentActivity activity, List<Answer> answers, float[] timeline,
                              SessionSummary statistics, PractiseMode mode) {
        super(activity);
        this.statistics = statistics;
    }

    public static String[] getTabTitles(Context context) {
        return context.getResources().getStringArray(R.array.result_tab_titles);
    }

    @Override
    public Fragment createFragment(int position) {
        // The position tells the fragment which page it is, since all three pages share one class
        // and the same statistics.
        return SessionSummaryFragment.newInstance(position, statistics);
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
