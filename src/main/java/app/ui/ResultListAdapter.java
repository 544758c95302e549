/*
 * Shows a finished session's answers as list rows, one per Answer, in the given order. Each row
 * fills a right or wrong template with the question, the answer given and the correct answer.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obremex.mathstricks.R;

import java.util.ArrayList;

import app.answers.Answer;

/** One row per attempted problem: the question, the answer given and the right answer. */
public class ResultListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Answer> answers;

    public ResultListAdapter(Context context, ArrayList<Answer> answers) {
        this.context = context;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Answer getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every field is set again below, so no old text
        // remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_result_answer, parent, false);
        Answer answer = answers.get(position);
        ((TextView) row.findViewById(R.id.answerQuestion)).setText(answer.getQuestion());
        // A null answer shows a dash in its place; the template is chosen by isCorrect and filled
        // with the given answer, then the correct one.
        String given = answer.getAnswer() == null ? "–" : answer.getAnswer();
        ((TextView) row.findViewById(R.id.answerGiven)).setText(context.getString(
                answer.isCorrect() ? R.string.result_answer_right : R.string.result_answer_wrong, given, answer.getCorrectAnswer()));
        return row;
    }
}
