/* Stand-in for the Google Mobile Ads SDK, which cannot be had here: an ad service with no network. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The code the SDK reports when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
    }

    /** Every load ends here: the caller's failure callback gets a no-fill error on the main thread. */
    static void deliver(Runnable failure) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(failure);
    }
}
