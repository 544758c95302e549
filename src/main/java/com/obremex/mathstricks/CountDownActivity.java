/*
 * Shows a three-second countdown before a practice round, then starts ArithmeticPractise with the
 * extras this activity was started with. onCreate keeps those extras and the chapter ID. Each
 * onResume builds a new CountdownTimer on the text view and plays its scale-and-fade animation
 * only when the system animator scale is not 0; otherwise a dialog sends the user back to the
 * chapter list. onCountdownFinished, the timer's callback, hands the level extras on, while Back
 * and the dialog both return to ChapterStickyListActivity with the chapter ID.
 */
package com.obremex.mathstricks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ratingprompt.CountdownTimer;

public class CountDownActivity extends BaseActivity implements CountdownTimer.CountdownListener {
    
    private Intent nextIntent;
    private TextView countDownText;
    private int chapterId;
    private Bundle levelExtras;
    private CountdownTimer countDownAnimator;
    
    /**
     * Reads the global animator duration scale, which defaults to 1 when unset. At 0 it shows a
     * dialog that cannot be cancelled, so OK is the only way out. It then returns false, so
     * onResume skips the animation.
     */
    private boolean checkAnimationsEnabled() {
        float animationDuration = Settings.Global.getFloat(getApplicationContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1);
        if (animationDuration == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.animation_disabled_message));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent intent = new Intent(CountDownActivity.this, ChapterStickyListActivity.class);
                    Bundle extras = new Bundle();
                    extras.putInt(activityContext.getString(R.string.chapterID), chapterId);
                    intent.putExtras(extras);
                    startActivity(intent);
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
        return true;
    }

    private int getCountDownSeconds() {
        return 3;
    }

    private void startCountDown() {
        countDownAnimator = new CountdownTimer(countDownText, getCountDownSeconds(), this);
        countDownAnimator.setListener(this);
    }

    private void playCountDownAnimation() {
        // Shrinks from full size to nothing around the view's centre (pivot 0.5, 0.5 relative to
        // itself) while fading from opaque to transparent; the false lets each animation keep its
        // own interpolator.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        countDownAnimator.setAnimation(set);
        countDownAnimator.setSeconds(getCountDownSeconds());
        countDownAnimator.start();
    }


    @Override
    public void onCountdownFinished(CountdownTimer timer) {
        countDownText.setText(getResources().getString(R.string.start));
        // The round receives the bundle this activity was started with, so the chapter ID, level
        // and any other keys pass straight through.
        nextIntent = new Intent(getApplicationContext(), ArithmeticPractise.class);
        nextIntent.putExtras(levelExtras);
        if (nextIntent != null) {
            startActivity(nextIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ChapterStickyListActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(activityContext.getString(R.string.chapterID), chapterId);
        intent.putExtras(extras);
        startActivity(intent);
        countDownAnimator.hide();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);
        levelExtras = getIntent().getExtras();
        // getExtras() is used directly, so the starting intent must carry extras; a missing
        // chapterID key reads as 0.
        chapterId = levelExtras.getInt(activityContext.getString(R.string.chapterID));
        countDownText=findViewById(R.id.countDownText);
        countDownText.setTextSize(60);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The timer is created on every resume before the animation check, so countDownAnimator is
        // set by the time onStop or onBackPressed calls hide on it.
        startCountDown();
        if(checkAnimationsEnabled()){
            playCountDownAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        countDownAnimator.hide();
    }

}
