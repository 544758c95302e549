/*
 * Counts down in a TextView, animating each change and calling a listener when the count ends.
 * start resets the shared remaining counter and queues every run of one Runnable on a Handler at
 * once. Each run shows the next value, plays the current animation and decrements the counter, and
 * the run that finds it at zero calls the listener. hide drops every queued run, so the listener
 * is not called after it.
 */
package app.ratingprompt;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.obremex.mathstricks.R;

public class CountdownTimer {

    public interface CountdownListener {
        void onCountdownFinished(CountdownTimer timer);
    }

    private final TextView textView;
    private int seconds;
    /**
     * Played on every tick, and replaced for good by the scale-and-fade set on the last digit.
     */
    private Animation animation;
    private CountdownListener listener;
    private final Handler handler = new Handler();
    private final Context context;
    
    public CountdownTimer(TextView textView, int seconds, Context context) {
        this.textView = textView;
        this.seconds = seconds;
        this.context = context;
        // Default animation
        animation = new AlphaAnimation(1.0f, 0.0f);
        // A one-second fade-out fills the one-second gap between ticks.
        animation.setDuration(1000);
    }
    
    /**
     * Ticks still to show; start sets it, only the ticker decrements it.
     */
    private int remaining;
    
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                // The last count shows the oops string instead of a digit, growing from the centre
                // while fading in.
                if (remaining == 1) {
                    textView.setTextSize(80);
                    textView.setText(context.getResources().getString(R.string.oops));
                    
                    // Combine scale and fade animations
                    ScaleAnimation scaleAnimation = new ScaleAnimation(
                        0f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    );
                    
                    AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1f);
                    
                    // Create a combined animation set
                    AnimationSet combinedAnimation = new AnimationSet(false);
                    combinedAnimation.addAnimation(scaleAnimation);
                    combinedAnimation.addAnimation(fadeAnimation);
                    
                    // Overwriting the field means a later start reuses this 250 ms set unless
                    // setAnimation is called again.
                    animation = combinedAnimation;
                    animation.setDuration(250);
                } else {
                    // The text already shows remaining, so each tick shows one less: with
                    // remaining 3 it shows 2.
                    textView.setText((remaining - 1) + "");
                }
                textView.startAnimation(animation);
                remaining--;
            } else {
                // Reached by the run queued after the last count, or at once when seconds is 0.
                if (listener != null) listener.onCountdownFinished(CountdownTimer.this);
            }
        }
    };

    /**
     * Removing callbacks first stops queued runs from refilling the text or calling the listener.
     */
    public void hide() {
        handler.removeCallbacks(ticker);
        textView.setText("");
        textView.setVisibility(View.GONE);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
        // A zero duration would play the animation instantly, so it gets the one-second default.
        if (animation.getDuration() == 0) animation.setDuration(1000);
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    /**
     * Removing earlier runs keeps a restart from mixing two schedules on the shared counter.
     */
    public void start() {
        handler.removeCallbacks(ticker);
        textView.setText(seconds + "");
        textView.setVisibility(View.VISIBLE);
        remaining = seconds;
        
        // Schedule updates
        handler.post(ticker);
        // With seconds 3, runs fire at 0, 1000, 2000 and 2500 ms, showing 2, 1 and the oops text
        // and then calling the listener. The immediate post plus seconds delayed posts gives
        // seconds+1 runs.
        for (int i = 1; i <= seconds; i++) {
            if (i == seconds) {
                // The final tick comes half a second after the previous one
                handler.postDelayed(ticker, 1000 * (i - 1) + 500);
            } else {
                handler.postDelayed(ticker, 1000 * i);
            }
        }
    }
}
