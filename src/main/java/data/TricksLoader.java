/*
 * Builds the TrickItem pages of a trick from a resource. getTricks picks the resource form, splits
 * it into pages and hands each trimmed page to parsePage, which separates the title, video id and
 * text. loadTricks only forwards to getTricks.
 */
package data;

import android.content.Context;

import app.model.TrickItem;

import com.obremex.mathstricks.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the pages of a trick. contentResId is a raw text (res/raw/speech_*) whose pages are
 * separated by a line "---", or, when isResIdArray is set, a string array with one page per item.
 * A page's first line is its title; a line "video: <id>" names its video; the other lines are its
 * text. -1 means no content: there are no pages.
 */
public class TricksLoader {
    private final Context context;
    private final int contentResId;
    private final boolean isResIdArray;

    public TricksLoader(Context context, int chapterId, int contentResId, boolean isResIdArray) {
        this.context = context;
        this.contentResId = contentResId;
        this.isResIdArray = isResIdArray;
    }

    public List loadTricks() {
        return getTricks();
    }

    public ArrayList getTricks() {
        ArrayList<TrickItem> tricks = new ArrayList<>();
        // The -1 sentinel returns before any resource is read.
        if (contentResId == -1) return tricks;
        String[] pages = isResIdArray ? context.getResources().getStringArray(contentResId)
                : readRaw().split("\r?\n---\r?\n");
        // Trimming removes blank lines around a page, so its first non-blank line becomes the
        // title.
        for (String page : pages) tricks.add(parsePage(page.trim()));
        return tricks;
    }

    private String readRaw() {
        try (InputStream in = context.getResources().openRawResource(contentResId)) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // stream as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new IllegalStateException("Trick text cannot be read", e);
        }
    }

    static TrickItem parsePage(String page) {
        String[] lines = page.split("\r?\n");
        String videoUrl = null;
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < lines.length; i++) {
            // Example: "Title\nvideo: abc\nStep one" gives title "Title", video "abc" and text
            // "Step one". A later video line overrides an earlier one, and text lines are joined
            // by newlines with no leading one.
            if (lines[i].startsWith("video:")) videoUrl = lines[i].substring(6).trim();
            else text.append(text.length() > 0 ? "\n" : "").append(lines[i]);
        }
        return new TrickItem(lines[0], text.toString(), R.drawable.trick_visual, videoUrl);
    }
}
