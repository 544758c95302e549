/*
 * Turns a container's like and dislike buttons into a single choice. A tap selects one button,
 * clears the other and notifies the listener. bindFeedback sets the shown state without notifying
 * anyone.
 */
package cards;

import android.content.Context;
import android.view.View;

import com.obremex.mathstricks.R;

/** The like and dislike buttons in a container: shows the stored choice and reports taps. */
public class FeedbackView {
    private final View likeButton;
    private final View dislikeButton;
    private OnFeedbackListener listener;

    public interface OnFeedbackListener {
        void onFeedback(boolean isLiked);
    }

    public FeedbackView(Context context, View container) {
        likeButton = container.findViewById(R.id.feedback_like);
        dislikeButton = container.findViewById(R.id.feedback_dislike);
        likeButton.setOnClickListener(v -> choose(true));
        dislikeButton.setOnClickListener(v -> choose(false));
    }

    /** Null when nothing was chosen yet. */
    public void bindFeedback(Boolean liked) {
        // Null selects neither button; true and false each select only their own button.
        likeButton.setSelected(Boolean.TRUE.equals(liked));
        dislikeButton.setSelected(Boolean.FALSE.equals(liked));
    }

    public void setOnFeedbackListener(OnFeedbackListener listener) {
        this.listener = listener;
    }

    private void choose(boolean liked) {
        // The selection is shown before the listener runs; a tap made before any listener is set
        // only changes the buttons.
        bindFeedback(liked);
        if (listener != null) listener.onFeedback(liked);
    }
}
