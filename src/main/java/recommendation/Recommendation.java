/*
 * Immutable pair read by the screen that shows the suggestion; showSwitch tells that screen
 * whether to offer switching to practice next to the message.
 */
package recommendation;

/** A next step suggested after a task, and whether to offer the switch to practice. */
public class Recommendation {
    private final String message;
    private final boolean showSwitch;

    public Recommendation(String message, boolean showSwitch) {
        this.message = message;
        this.showSwitch = showSwitch;
    }

    public String getMessage() {
        return message;
    }

    public boolean showSwitch() {
        return showSwitch;
    }
}
