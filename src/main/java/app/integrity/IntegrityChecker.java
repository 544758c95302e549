/*
 * Requests a Play Integrity token with a fresh nonce and reports either the token or an error
 * message through a Callback. Results arrive later from the Play task. An exception thrown while
 * building or sending the request goes to the same callback straight away. TokenValidator checks
 * only the token's shape, not its contents.
 */
package app.integrity;

import android.content.Context;
import android.util.Base64;

import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Asks Google Play Integrity for a token before a purchase; without Play the request fails. */
public class IntegrityChecker {
    public interface Callback {
        void onSuccess(String token);
        void onFailure(String error);
    }

    private final IntegrityManager integrityManager;

    public IntegrityChecker(Context context) {
        integrityManager = IntegrityManagerFactory.create(context.getApplicationContext());
    }

    /** The nonce carries the request tag plus a random part, as the API's URL-safe Base64. */
    public void runIntegrityCheck(String requestTag, Callback callback) {
        try {
            // A random UUID makes every nonce unique; the tag purchase gives the bytes of
            // purchase, a colon and the UUID, encoded without padding or line breaks.
            String nonce = Base64.encodeToString((requestTag + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
                    .addOnSuccessListener(response -> callback.onSuccess(response.token()))
                    .addOnFailureListener(e -> callback.onFailure(String.valueOf(e.getMessage())));
        } catch (Exception e) {
            // Catches failures that happen synchronously, so the caller always gets an answer
            // through the callback.
            callback.onFailure(String.valueOf(e.getMessage()));
        }
    }

    public static class TokenValidator {
        /** An integrity token is a JWE in compact form: five dot-separated Base64url parts. */
        public static boolean isValid(String token) {
            // Requires a non-empty first part and exactly four more parts, each led by a dot and
            // possibly empty; any character outside the Base64url set fails the check.
            return token != null && token.matches("[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]*){4}");
        }
    }
}
