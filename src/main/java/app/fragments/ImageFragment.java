package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.R;

public class ImageFragment extends Fragment {

    private int position;      // Page position from arguments
    private ImageView imageView;
    /**
     * Set through setImageResId before withPosition, which keeps it in the arguments, so a
     * fragment the system recreates shows the same image.
     */
    private int imageResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        imageResId = getArguments().getInt("imageResId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background, container, false);
        imageView = view.findViewById(R.id.background_image);

        imageView.setImageResource(imageResId);

        androidx.core.view.ViewCompat.setElevation(view, 50);

        return view;
    }

    /**
     * Replaces the arguments with a fresh Bundle holding the position and the image, and returns
     * this for chaining, e.g. new ImageFragment().withPosition(2).
     */
    public ImageFragment withPosition(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("imageResId", imageResId);
        setArguments(args);

        return this;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
