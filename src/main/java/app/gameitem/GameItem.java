/*
 * Holds one game card's data as read by GameListAdapter. The key, title, description, enabled
 * flag, type and activity class are fixed at construction. The icon text, icon resource and
 * subtitle are set afterwards through setters.
 */
package app.gameitem;

import android.content.Context;

import app.gametype.GameType;
import model.LevelProgress;

/** One card of the Games tab: the game's key, texts, icon, type and the setup screen it opens. */
public class GameItem {
    private final String key;
    private final String title;
    private final String description;
    private final boolean enabled;
    private final GameType type;
    /**
     * The screen class the card leads to; it is only stored here and never started.
     */
    private final Class<?> activityClass;
    /**
     * iconText and subtitle stay null, and iconRes 0, until their setters run; GameListAdapter
     * binds them as they are.
     */
    private String iconText;
    private int iconRes;
    private String subtitle;

    public GameItem(String key, String title, String description, int difficulty, boolean enabled,
                    GameType type, LevelProgress progress, Class<?> activityClass, Context context) {
        this.key = key;
        this.title = title;
        this.description = description;
        this.enabled = enabled;
        this.type = type;
        this.activityClass = activityClass;
    }

    public String getKey() { return key; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public boolean isEnabled() { return enabled; }
    public GameType getType() { return type; }
    public Class<?> getActivityClass() { return activityClass; }
    public String getIconText() { return iconText; }
    public void setIconText(String iconText) { this.iconText = iconText; }
    public int getIconRes() { return iconRes; }
    public void setIconRes(int iconRes) { this.iconRes = iconRes; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
}
