/*
 * Checks the shield feature in Robolectric. The time-freeze, mistake and penalty confirmation
 * dialogs, and the self-closing celebration dialog, are attached to one shop activity's fragment
 * manager and driven by clicks. Listener callbacks go into reported, and the test compares that
 * list in order. A second part stocks ShieldInventory and spends from it in each practice mode.
 * The database singleton is closed after every test so that shield stock added in one test does
 * not carry into the next.
 */
package app.shields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.practise.PractiseMode;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.data.database.DatabaseReset;
import com.obremex.mathstricks.gamification.shields.ShieldShopActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShieldsTest {
    /**
     * A real activity is built and set up so the DialogFragments have a FragmentManager to attach
     * to and the inventory has a Context. JUnit makes a new test instance per method, so each test
     * gets its own activity and its own empty reported list.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(ShieldShopActivity.class).setup().get();
    private final List<String> reported = new ArrayList<>();

    @After
    public void closeDatabase() throws Exception {
        // Without this, the next test's getInstance calls would reach the same open database and
        // see the shield counts left behind here.
        DatabaseReset.closeInstance();
    }

    private AlertDialog shown(androidx.fragment.app.DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "shield_confirmation");
        // show() only commits a fragment transaction. Idling the main looper runs it, so
        // getDialog() returns the built AlertDialog instead of null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void confirmDialogsReportUseCancelAndBack() {
        TimeFreezeConfirmDialog freeze = TimeFreezeConfirmDialog.newInstance(ShieldType.TIME_FREEZE, 2, PractiseMode.LastTime);
        freeze.setListener(new TimeFreezeConfirmDialog.TimeFreezeConfirmListener() {
            public void onCancel() { reported.add("freeze cancel"); }
            public void onConfirm() { reported.add("freeze confirm"); }
        });
        AlertDialog dialog = shown(freeze);
        // The count given to newInstance, 2, must appear in the message text.
        assertEquals("Freeze the clock for this question? You have 2 left.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must reach onConfirm, which gives "freeze confirm".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        MistakeConfirmDialog mistake = MistakeConfirmDialog.newInstance(ShieldType.MISTAKE_SHIELD, 1, PractiseMode.LastTime);
        mistake.setListener(new MistakeConfirmDialog.MistakeConfirmListener() {
            public void onCancel() { reported.add("mistake cancel"); }
            public void onConfirm() { reported.add("mistake confirm"); }
        });
        // The negative button must reach onCancel, which gives "mistake cancel".
        shown(mistake).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        PenaltyConfirmDialog penalty = PenaltyConfirmDialog.newInstance(ShieldType.PENALTY_SHIELD, 1, PractiseMode.NoOfCorrect);
        penalty.setListener(new PenaltyConfirmDialog.PenaltyConfirmListener() {
            public void onCancel() { reported.add("penalty cancel"); }
            public void onConfirm() { reported.add("penalty confirm"); }
        });
        shown(penalty).cancel(); // back or an outside touch
        // Idle again so any callback that the cancel posts to the main thread has run before the
        // list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button produces a confirm. Both the negative button and a plain cancel
        // end in onCancel.
        assertEquals(Arrays.asList("freeze confirm", "mistake cancel", "penalty cancel"), reported);
    }

    @Test
    public void celebrationShowsAndClosesItself() {
        ShieldCelebrationDialog celebration = ShieldCelebrationDialog.newInstance(ShieldType.SKIP_QUESTION);
        AlertDialog dialog = shown(celebration);
        assertEquals("Skip question active!", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Advancing 1600 ms of virtual time must be enough for the dialog to dismiss itself, after
        // which the fragment no longer holds a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(celebration.getDialog());
    }

    @Test
    public void shieldsAreUsedFromStockOnlyInTheirModes() {
        ShieldInventory inventory = ShieldInventory.getInstance(activity);
        inventory.addShield(ShieldType.PENALTY_SHIELD, 1);
        inventory.addShield(ShieldType.SKIP_QUESTION, 1);
        // Penalty was added first, but skip is listed first. NoOfCorrect offers both shields,
        // LastTime offers only skip, and Practise offers none.
        assertEquals(Arrays.asList(ShieldType.SKIP_QUESTION, ShieldType.PENALTY_SHIELD),
                inventory.getEquippedShields(PractiseMode.NoOfCorrect));
        assertEquals(Arrays.asList(ShieldType.SKIP_QUESTION), inventory.getEquippedShields(PractiseMode.LastTime));
        assertTrue(inventory.getEquippedShields(PractiseMode.Practise).isEmpty());

        // A use fails when the shield is not allowed in the mode (penalty in LastTime) or is not
        // in stock (mistake shield). The failed penalty use leaves its single unit, so the
        // NoOfCorrect use that follows succeeds.
        assertFalse(inventory.useShield(ShieldType.PENALTY_SHIELD, PractiseMode.LastTime));
        assertFalse(inventory.useShield(ShieldType.MISTAKE_SHIELD, PractiseMode.LastTime));
        assertTrue(inventory.useShield(ShieldType.PENALTY_SHIELD, PractiseMode.NoOfCorrect));
        // One unit in stock becomes zero after one use, so hasShield turns false and the next use
        // fails.
        assertFalse(inventory.hasShield(ShieldType.PENALTY_SHIELD));
        assertFalse(inventory.useShield(ShieldType.PENALTY_SHIELD, PractiseMode.NoOfCorrect));
    }
}
