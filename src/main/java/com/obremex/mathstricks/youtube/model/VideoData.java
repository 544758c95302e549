/*
 * Models one video entry and converts whole lists to and from a JSON array. The constructor reads
 * one JSONObject, and toJson writes back the same four keys, so fromJson(toJson(list)) rebuilds a
 * list with the same fields.
 */
package com.obremex.mathstricks.youtube.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One video of the list: its id, category, titles by language code and whether it is shown.
 * Read from and written as JSON: {"videoId", "category", "visible", "titles": {"en": ..}}.
 */
public class VideoData {
    private final String videoId;
    private final String category;
    private final boolean visible;
    private final JSONObject titles;

    public VideoData(JSONObject json) throws JSONException {
        videoId = json.getString("videoId");
        category = json.getString("category");
        // A missing "visible" counts as shown. videoId, category and titles are required, and
        // getString and getJSONObject throw JSONException without them.
        visible = json.optBoolean("visible", true);
        titles = json.getJSONObject("titles");
    }

    public String getVideoId() {
        return videoId;
    }

    public String getCategory() {
        return category;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The title in the given language, else the English one. */
    public String getLocalizedTitle(String languageCode) {
        // Falls back to "en" when the language key is missing, and to an empty string when "en" is
        // missing too. With titles {"en":"Hi","es":"Hola"}, "fr" gives "Hi".
        return titles.optString(languageCode, titles.optString("en"));
    }

    public static List<VideoData> fromJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<VideoData> videos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // One entry that fails to parse aborts the whole list with JSONException.
            videos.add(new VideoData(array.getJSONObject(i)));
        }
        return videos;
    }

    public static String toJson(List<VideoData> videos) throws JSONException {
        JSONArray array = new JSONArray();
        for (VideoData video : videos) {
            array.put(new JSONObject().put("videoId", video.videoId).put("category", video.category)
                    .put("visible", video.visible).put("titles", video.titles));
        }
        return array.toString();
    }
}
