/*
 * Floats a heart over a container and, on tap, opens a popup that asks the user to rate the app.
 * show builds the heart and adds it, wrapped in a full-size FrameLayout if the container is not
 * one. It then pops the heart in and starts a repeating pulse. hide shrinks and fades the heart,
 * then detaches it. The popup's buttons open the store listing, save a rate-me state, or close;
 * closes are counted in private preferences, and after three of them show does nothing.
 */
package app.ratingprompt;

import app.core.AppConfig;
import app.analytics.EventLogger;
import com.obremex.mathstricks.R;
import app.screens.Screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

public class FloatingHeartButton {

    private Context context;
    private ViewGroup container;
    private ImageView heartView;
    private PopupWindow popup;
    private SharedPreferences prefs;
    /**
     * Set at the end of show and cleared only when hide's animation ends, so calling show during a
     * fade-out returns without adding a second heart.
     */
    private boolean shown = false;

    public FloatingHeartButton(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.prefs = context.getSharedPreferences("FloatingHeartPrefs", Context.MODE_PRIVATE);
    }

    public void show() {
        if (!shouldShow() || shown) return;

        createView();
        addToContainer();
        animateIn();
        pulseAnimation();
        shown = true;
    }

    public void hide() {
        // Returns when the heart was never created or is already detached.
        if (heartView == null || heartView.getParent() == null) return;

        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
            ObjectAnimator.ofFloat(heartView, "scaleX", 1f, 0f),
            ObjectAnimator.ofFloat(heartView, "scaleY", 1f, 0f),
            ObjectAnimator.ofFloat(heartView, "alpha", 1f, 0f)
        );
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checking the parent again covers a heart removed from the container while the
                // animation ran.
                if (heartView.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) heartView.getParent();
                    parent.removeView(heartView);
                    // A wrapper that addToContainer made goes with the heart.
                    if (parent != container) container.removeView(parent);
                }
                shown = false;
            }
        });
        anim.start();
    }

    private boolean shouldShow() {
        int dismissedCount = prefs.getInt("dismissed_count", 0);
        // With a stored count of 3 or more, or after three Close taps, this is false; a missing
        // key counts as 0.
        return dismissedCount < 3;
    }

    private void createView() {
        heartView = new ImageView(context);
        heartView.setImageResource(R.drawable.ic_heart_floating);

        // Sizes scale with screen density: at density 2.0 the heart is 96 px square.
        int size = dp(48);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // Bottom-end gravity with these margins puts the heart 16 dp from the end edge and 80 dp
        // above the bottom. FrameLayout honours the gravity, so addToContainer always places the
        // heart in one.
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.rightMargin = dp(16);
        params.bottomMargin = dp(80);

        heartView.setLayoutParams(params);
        // The heart starts invisible at zero scale so that animateIn grows it from nothing.
        heartView.setScaleX(0f);
        heartView.setScaleY(0f);
        heartView.setAlpha(0f);

        heartView.setOnClickListener(v -> showPopup());

        heartView.setElevation(dp(4));
    }

    private void addToContainer() {
        if (container instanceof FrameLayout) {
            ((FrameLayout) container).addView(heartView);
        } else {
            // A MATCH_PARENT wrapper covers the container, so gravity and margins still place the
            // heart at its bottom end.
            FrameLayout wrapper = new FrameLayout(context);
            wrapper.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ));
            wrapper.addView(heartView);
            container.addView(wrapper);
        }
    }

    private void animateIn() {
        AnimatorSet anim = new AnimatorSet();
        // Scale runs 0 to 1.2 to 1, a brief overshoot within 200 ms.
        anim.playTogether(
            ObjectAnimator.ofFloat(heartView, "scaleX", 0f, 1.2f, 1f),
            ObjectAnimator.ofFloat(heartView, "scaleY", 0f, 1.2f, 1f),
            ObjectAnimator.ofFloat(heartView, "alpha", 0f, 1f)
        );
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }

    private void pulseAnimation() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Captured so a pulse loop from an earlier show stops once a later show builds a new
        // heart.
        final ImageView pulsedView = heartView;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reposts itself every 3000 ms and stops once its heart is detached or replaced by
                // a later show. The first pulse waits 300 ms, past the 200 ms entrance.
                if (heartView == pulsedView && heartView.getParent() != null) {
                    ObjectAnimator pulseX = ObjectAnimator.ofFloat(heartView, "scaleX", 1f, 1.1f, 1f);
                    ObjectAnimator pulseY = ObjectAnimator.ofFloat(heartView, "scaleY", 1f, 1.1f, 1f);
                    AnimatorSet pulse = new AnimatorSet();
                    pulse.playTogether(pulseX, pulseY);
                    pulse.setDuration(1000);
                    pulse.setInterpolator(new AccelerateDecelerateInterpolator());
                    pulse.start();
                    handler.postDelayed(this, 3000);
                }
            }
        }, 300);
    }

    private void showPopup() {
        // A second tap while the popup is open does not stack another popup.
        if (popup != null && popup.isShowing()) return;

        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_feedback, null);

        TextView btnRate = popupView.findViewById(R.id.btn_rate);
        TextView btnLater = popupView.findViewById(R.id.btn_later);
        TextView btnClose = popupView.findViewById(R.id.btn_close);

        btnRate.setOnClickListener(v -> {
            openStore();
            markRated();
            hide();
            dismissPopup();
        });

        btnLater.setOnClickListener(v -> {
            hide();
            dismissPopup();
            AppConfig.saveRateMeState(context, 1);
        });

        btnClose.setOnClickListener(v -> {
            incrementDismissCount();
            hide();
            dismissPopup();
        });

        // The last argument makes the popup focusable, so it takes key input such as back.
        popup = new PopupWindow(popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true);

        popup.setElevation(dp(8));
        popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_background));

        int[] location = new int[2];
        heartView.getLocationOnScreen(location);
        // The popup's top-left goes 60 dp left of and 120 dp above the heart's on-screen top-left:
        // with the heart at (900, 1800) px and density 2.0, at (780, 1560).
        popup.showAtLocation(heartView, Gravity.NO_GRAVITY, 
            location[0] - dp(60), location[1] - dp(120));
    }

    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            // Clearing the field lets the next tap build a fresh popup.
            popup = null;
        }
    }

    private void incrementDismissCount() {
        int count = prefs.getInt("dismissed_count", 0);
        // apply writes asynchronously; the new count is in memory at once for shouldShow.
        prefs.edit().putInt("dismissed_count", count + 1).apply();
    }

    private void openStore() {
        try {
            String appId = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            String appId = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Rate saves state 0 where Later saves 1, and also logs an event.
     */
    private void markRated() {
        AppConfig.saveRateMeState(context, 0);
        EventLogger.logEvent(context, Screen.TASK_LIST, 1);
        
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
