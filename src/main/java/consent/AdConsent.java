/*
 * The flag is a static field that starts false in each process, and nothing here saves it.
 */
package consent;

/**
 * Whether the player allowed interstitial ads to load; the game screens set it.
 */
public class AdConsent {
    private static boolean consent = false;

    public static void setConsent(boolean allow) {
        consent = allow;
    }

    public static boolean hasConsent() {
        return consent;
    }
}
