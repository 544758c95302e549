/*
 * Contract for an expandable header row; isExpanded reports the state that toggle flips, and
 * getChildren supplies the rows shown under it.
 */
package app.model;

import java.util.List;

/**
 * A group row of ExpandableListAdapter: a header with a title and subtitle that expands to its
 * children.
 */
public interface GroupItem {
    int getId();

    String getTitle();

    String getSubtitle();

    boolean isExpanded();

    /** Flips between expanded and collapsed. */
    void toggle();

    List<ChildItem> getChildren();
}
