/*
 * Shows saved session records as text rows, each formatted from a chapter name and a level.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obremex.mathstricks.R;

import java.util.ArrayList;

import entities.SessionRecord;

/** Rows of saved chapter levels: the chapter's name and the level. */
public class TaskListAdapter extends ArrayAdapter<SessionRecord> {

    public TaskListAdapter(Context context, ArrayList<SessionRecord> tasks) {
        super(context, R.layout.spinner_dropdown_item, tasks);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base class inflates or reuses the spinner_dropdown_item layout, whose root is cast
        // to a TextView; its default text is overwritten below.
        TextView row = (TextView) super.getView(position, convertView, parent);
        SessionRecord task = getItem(position);
        // Looks up a string named "chapter_" plus the record's code; getIdentifier returns 0 when
        // there is none, and the raw code is shown instead.
        int chapterId = getContext().getResources().getIdentifier(
                "chapter_" + task.code, "string", getContext().getPackageName());
        String chapter = chapterId == 0 ? task.code : getContext().getString(chapterId);
        row.setText(getContext().getString(R.string.task_list_row, chapter, task.level));
        return row;
    }
}
