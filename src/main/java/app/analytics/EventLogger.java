package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.billing.PurchaseProduct;
import app.screens.Screen;

/** Analytics events of the app, sent through Firebase Analytics. */
public class EventLogger {
    private final FirebaseAnalytics analytics;

    public EventLogger(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(Context context, Screen screen, int value) {
        Bundle params = new Bundle();
        params.putInt("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(screen.name().toLowerCase(), params);
    }

    public void logTaskCleared(String chapterKey, int level, long score, long timeTaken, int answers) {
        logTask("task_cleared", chapterKey, level, score, timeTaken, answers);
    }

    public void logTaskAttempt(String chapterKey, int level, long score, long timeTaken, int answers) {
        logTask("task_attempt", chapterKey, level, score, timeTaken, answers);
    }

    private void logTask(String name, String chapterKey, int level, long score, long timeTaken, int answers) {
        Bundle params = new Bundle();
        params.putString("chapter", chapterKey);
        params.putInt("level", level);
        params.putLong("score", score);
        params.putLong("time_taken", timeTaken);
        params.putInt("answers", answers);
        analytics.logEvent(name, params);
    }

    public static void logPurchaseStarted(Context context, PurchaseProduct product) {
        Bundle params = new Bundle();
        params.putString("product", product.name());
        FirebaseAnalytics.getInstance(context).logEvent("mtw_purchase_started", params);
    }

    public static void logPurchaseCompleted(Context context, PurchaseProduct product, boolean integrityChecked) {
        Bundle params = new Bundle();
        params.putString("product", product.name());
        params.putBoolean("integrity_checked", integrityChecked);
        FirebaseAnalytics.getInstance(context).logEvent("mtw_purchase_completed", params);
    }
}
