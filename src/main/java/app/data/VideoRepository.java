/*
 * Reads the raw videos resource as UTF-8 text and parses it with VideoData.fromJson, doing this
 * afresh on every call with no caching.
 */
package app.data;

import android.content.Context;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.youtube.model.VideoData;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/**
 * The video list. No video service can be had, so it is read from the list shipped with the app
 * (res/raw/videos.json).
 */
public class VideoRepository {
    private final Context context;

    public VideoRepository(Context context) {
        // Keeps only the application context, so the repository never holds on to a screen.
        this.context = context.getApplicationContext();
    }

    public List<VideoData> fetchVideos() throws IOException, JSONException {
        try (InputStream in = context.getResources().openRawResource(R.raw.videos)) {
            // The \A delimiter makes next return the whole stream as one token; an empty resource
            // makes next throw NoSuchElementException.
            return VideoData.fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
