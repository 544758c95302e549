/*
 * Shows the title and description of the chapter and level named in the host activity's intent
 * extras, then passes the Start tap to the host through MenuListener. The host activity must
 * implement MenuListener, or the cast fails when Start is tapped.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.R;

import app.ratingprompt.ChapterRepository;

/** The screen before a session: the level's title and description, and Start. */
public class MenuFragment extends Fragment {

    /** The host starts the session. */
    public interface MenuListener {
        void showCalculatorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_practise, container, false);
        Bundle extras = requireActivity().getIntent().getExtras();
        // A chapter ID of 0 counts as absent, since getInt returns 0 for a missing key; the
        // layout's own texts are then left unchanged.
        if (extras != null && extras.getInt(getString(R.string.chapter_data)) != 0) {
            int chapterId = extras.getInt(getString(R.string.chapter_data));
            // A missing level key reads as 0.
            int level = extras.getInt("level");
            ((TextView) view.findViewById(R.id.menu_title)).setText(ChapterRepository.getLevelTitle(chapterId, level, requireContext()));
            ((TextView) view.findViewById(R.id.menu_description)).setText(ChapterRepository.getDescription(chapterId, level, requireContext()));
        }
        // The activity is looked up and cast when the button is clicked, not when the view is
        // created.
        view.findViewById(R.id.menu_start).setOnClickListener(v -> ((MenuListener) requireActivity()).showCalculatorFragment());
        return view;
    }
}
