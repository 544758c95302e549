/*
 * Shows groups with collapsible children in a RecyclerView by flattening them into visibleRows.
 * That list holds one row per group, followed by its children when the group is expanded. View
 * type 0 is a group row and 1 a child row. Clicking a group toggles it and patches visibleRows in
 * place with matching notify calls, while clicking a child reports to the ChildActionListener. The
 * GroupItem objects come from the caller and have their expanded state changed here, so
 * visibleRows must stay in step with them.
 */
package app.ui;

import com.obremex.mathstricks.R;
import app.model.ChildItem;
import app.model.GroupItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListAdapter extends RecyclerView.Adapter {

    public interface ChildActionListener {
        void onChildAction(int groupId, int position, int childId, boolean enabled);
    }

    private final Context context;
    private final List<GroupItem> items;
    /**
     * Invariant: the children of an expanded group sit directly after its row, in order, and no
     * rows exist for a collapsed group's children.
     */
    private final List<ItemRow> visibleRows;
    private final ChildActionListener listener;

    private static class ItemRow {
        GroupItem group;
        ChildItem child;
        /**
         * childIndex is -1 on group rows and a zero-based index on child rows.
         */
        int childIndex;

        ItemRow(GroupItem group, ChildItem child, int childIndex) {
            this.group = group;
            this.child = child;
            this.childIndex = childIndex;
        }

        boolean isGroup() {
            return child == null;
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView arrowView;

        GroupViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textTitle);
            subtitleView = itemView.findViewById(R.id.textSubtitle);
            arrowView = itemView.findViewById(R.id.arrow);

            // bind replaces this listener, so a bound group row also animates its arrow on click.
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    toggleGroup(pos);
                }
            });
        }

        void bind(GroupItem group) {
            titleView.setText(group.getTitle());
            subtitleView.setText(group.getSubtitle());
            // The rotation is set without animation on every bind, so a recycled view shows the
            // arrow matching the group's current state.
            arrowView.setRotation(group.isExpanded() ? 180f : 0f);

            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // isExpanded is read before toggleGroup flips it, so the negation is the state
                    // being switched to.
                    rotateArrow(arrowView, !group.isExpanded());
                    toggleGroup(pos);
                }
            });
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;

        ChildViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.textLabel);
        }

        void bind(ChildItem child, GroupItem group, int index) {
            labelView.setText(context.getString(child.getLabelResId()));
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position reported is one-based: the child at index 0 is reported as 1.
                    listener.onChildAction(group.getId(), index + 1, child.getId(), child.isEnabled());
                }
            });
        }
    }

    public ExpandableListAdapter(Context context, List<GroupItem> items, ChildActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.visibleRows = new ArrayList<>();
        // After construction, only toggleGroup edits visibleRows.
        rebuildRows();
    }

    private void rebuildRows() {
        visibleRows.clear();
        for (GroupItem group : items) {
            visibleRows.add(new ItemRow(group, null, -1));
            if (group.isExpanded()) {
                List<ChildItem> children = group.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    visibleRows.add(new ItemRow(group, children.get(i), i));
                }
            }
        }
    }

    private void rotateArrow(ImageView arrow, boolean expand) {
        float fromDegrees = expand ? 0f : 180f;
        float toDegrees = expand ? 180f : 0f;
        // Both pivots are 0.5 relative to the view, so the arrow turns about its centre.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(250);
        // fillAfter keeps the end angle once the 250 ms animation finishes.
        rotate.setFillAfter(true);
        arrow.startAnimation(rotate);
    }

    // Expands or collapses the group at the given row, inserting or removing its child rows.
    private void toggleGroup(int position) {
        // Only group holders call this, so the row at position is always a group row.
        ItemRow row = visibleRows.get(position);
        GroupItem group = row.group;

        group.toggle();
        int childCount = group.getChildren().size();

        if (group.isExpanded()) {
            List<ItemRow> toAdd = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                toAdd.add(new ItemRow(group, group.getChildren().get(i), i));
            }
            // Example: with a collapsed group A of two children at row 0 and group B at row 1,
            // expanding A inserts rows 1 and 2, moves B to row 3 and reports the insert with
            // notifyItemRangeInserted(1, 2).
            visibleRows.addAll(position + 1, toAdd);
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, childCount);
        } else {
            // Clearing the subList view removes exactly childCount rows from visibleRows itself,
            // which relies on the invariant that the expanded children follow the group directly.
            visibleRows.subList(position + 1, position + 1 + childCount).clear();
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, childCount);
        }
    }

    @Override
    public int getItemCount() {
        return visibleRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These two type values must match the branches in onCreateViewHolder.
        return visibleRows.get(position).isGroup() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemRow row = visibleRows.get(position);
        if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).bind(row.group);
        }
        else if (holder instanceof ChildViewHolder) {
            ((ChildViewHolder) holder).bind(row.child, row.group, row.childIndex);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than 0 gets the child layout.
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.groupitem, parent, false);
            return new GroupViewHolder(v);
        }
        else {
            View v = inflater.inflate(R.layout.childitem, parent, false);
            return new ChildViewHolder(v);
        }
    }
}
