/*
 * Groups trick items under a title and a description for the expandable Tricks list. The list
 * reads the children and the expanded state, and toggle flips that state in place.
 */
package app.tricks;

import app.model.ChildItem;
import app.model.GroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the Tricks tab. Its id is the resource id of its title; it starts collapsed.
 */
public class TrickCategory implements GroupItem {
    private final String title;
    private final int id;
    private final String description;
    /**
     * getChildren returns this list itself, not a copy, so callers see later additions and can
     * change it.
     */
    private final List<ChildItem> tricks = new ArrayList<>();
    /**
     * Expansion is kept only in this object, so every new category starts collapsed.
     */
    private boolean expanded = false;

    public TrickCategory(String title, int id, String description) {
        this.title = title;
        this.id = id;
        this.description = description;
    }

    public void addTrick(TrickItem trick) {
        tricks.add(trick);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return description;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void toggle() {
        expanded = !expanded;
    }

    @Override
    public List<ChildItem> getChildren() {
        return tricks;
    }
}
