/*
 * Shows a single message string in a title-less dialog with a transparent window background. The
 * user cannot dismiss it with back or an outside tap, so the caller must dismiss it.
 */
package app.ratingprompt;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.obremex.mathstricks.R;

public class MessageDialog extends Dialog {

    private String message;

    public MessageDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts a window feature request before content is set, so this must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);

        if (getWindow() != null) {
            // A transparent window lets only the layout's own background show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView messageView = findViewById(R.id.tv_message);
        // A null message, or a layout without tv_message, leaves the layout's own text in place.
        if (messageView != null && message != null) {
            messageView.setText(message);
        }

        setCancelable(false);
    }
}
