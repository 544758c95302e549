/*
 * Holds a trick's title resource and content resource for the Tricks list, with the content
 * resource also serving as the item's id.
 */
package app.tricks;

import app.model.ChildItem;

/**
 * A trick of the Tricks tab: its title, the resource holding its pages (an array resource when
 * isResIdArray is set).
 */
public class TrickItem implements ChildItem {
    private final int titleResId;
    private final int contentResId;
    private final boolean isResIdArray;

    public TrickItem(int titleResId, int contentResId, boolean isResIdArray) {
        this.titleResId = titleResId;
        this.contentResId = contentResId;
        this.isResIdArray = isResIdArray;
    }

    @Override
    public int getId() {
        // Two items that share a content resource also share an id.
        return contentResId;
    }

    @Override
    public int getLabelResId() {
        return titleResId;
    }

    @Override
    public boolean isEnabled() {
        // isEnabled returns isResIdArray, so only items whose content is an array resource are
        // enabled.
        return isResIdArray;
    }
}
