/*
 * Starts MTWYoutubeActivity with the id in the extra named videoId; a playlist id is passed the
 * same way.
 */
package video;

import android.app.Activity;
import android.content.Intent;

import com.obremex.mathstricks.MTWYoutubeActivity;

/**
 * Opens a video (or a playlist id) in the app's player screen.
 */
public class VideoLauncher {

    public static void play(Activity activity, String videoId) {
        activity.startActivity(new Intent(activity, MTWYoutubeActivity.class).putExtra("videoId", videoId));
    }
}
