/*
 * Shows a MessageDialog over a plain Activity. It checks that the text passed to the constructor
 * appears in tv_message and that the dialog is not cancelable.
 */
package app.ratingprompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.obremex.mathstricks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void showsItsMessageAndCannotBeCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog dialog = new MessageDialog(activity, "Saving your progress");
        // show() is called before findViewById so that the dialog's content view is in place.
        dialog.show();

        TextView message = dialog.findViewById(R.id.tv_message);
        assertEquals("Saving your progress", message.getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
