/*
 * Caches the video list across launches. saveVideos turns the list into one SharedPreferences
 * string through VideoData.toJson, and loadCachedVideos parses it back with VideoData.fromJson, so
 * both sides depend on the same JSON layout.
 */
package com.obremex.mathstricks.youtube.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obremex.mathstricks.youtube.model.VideoData;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Keeps the last video list loaded, as JSON in SharedPreferences. */
public class VideoLocalStore {
    private static final String KEY_VIDEOS = "cached_videos";
    private final SharedPreferences prefs;

    public VideoLocalStore(Context context) {
        prefs = context.getSharedPreferences("youtube_video_cache", Context.MODE_PRIVATE);
    }

    /** The cached list, empty when there is none or it cannot be read. */
    public List<VideoData> loadCachedVideos() {
        try {
            // With nothing saved, the default "[]" parses to an empty list. A malformed string, or
            // one entry missing a required field, throws and falls through to the empty list
            // below.
            return VideoData.fromJson(prefs.getString(KEY_VIDEOS, "[]"));
        } catch (JSONException e) {
            Log.e("VideoLocalStore", "Unreadable video cache", e);
            return new ArrayList<>();
        }
    }

    public void saveVideos(List<VideoData> videos) {
        try {
            // apply() writes in the background. When toJson fails, nothing is written and the
            // earlier cached list stays.
            prefs.edit().putString(KEY_VIDEOS, VideoData.toJson(videos)).apply();
        } catch (JSONException e) {
            Log.e("VideoLocalStore", "Video list not cached", e);
        }
    }
}
