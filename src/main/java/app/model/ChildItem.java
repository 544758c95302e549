/*
 * Contract for a tappable child row: an id, a string-resource label and an enabled flag.
 */
package app.model;

/**
 * A child row of ExpandableListAdapter: its label is a string resource; its id and flag are handed
 * to the adapter's ChildActionListener when tapped.
 */
public interface ChildItem {
    int getId();

    int getLabelResId();

    boolean isEnabled();
}
