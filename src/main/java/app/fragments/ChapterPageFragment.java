package app.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.font.RobotoTextView;

/**
 * Shows one chapter page chosen by the position argument. The position indexes the
 * chapter_descriptions array, so it must be below that array's length or the lookup throws.
 */
public class ChapterPageFragment extends Fragment {
    /** Argument key for the page position (0-based). */
    static final String ARG_POSITION = "position";
    /** Chapter title text. */
    private RobotoTextView titleText;
    /** Chapter body text. */
    private RobotoTextView bodyText;
    /** The position this fragment displays (set via arguments). */
    private int position;
    /** Image view for the chapter image. */
    private ImageView imageView;
    /**
     * Factory method — creates a new fragment for the given page position.
     */
    public static ChapterPageFragment newInstance(int position) {
        // The position travels in the arguments Bundle under ARG_POSITION and is read back in onCreate.
        ChapterPageFragment fragment = new ChapterPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapter_page, container, false);
        // Find views
        imageView = view.findViewById(R.id.chapter_image);
        titleText = view.findViewById(R.id.chapter_title);
        bodyText  = view.findViewById(R.id.chapter_body);
        // Title and body are cleared; only the image is filled from the position.
        titleText.setText("");
        bodyText.setText("");
        String[] descriptions = getResources().getStringArray(R.array.chapter_descriptions);
        String description = descriptions[position];
        TypedArray chapterImages = getResources().obtainTypedArray(R.array.chapter_descriptions);
        int chapterImage = chapterImages.getResourceId(position, -1);
        imageView.setImageResource(chapterImage);
        // The TypedArray must not be used after recycle().
        chapterImages.recycle();
        androidx.core.view.ViewCompat.setElevation(view, 50);
        return view;
    }
}
