/*
 * Finishes a successful match. When the fade started by MatchExpressionActivity.animateMatchedPair
 * ends, it hides both tiles and refreshes the activity's stats. It then either ends the round half
 * a second later, once every expression is solved, or lets taps through again.
 */
package com.obremex.mathstricks.game.activity.matchexpression;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

class MatchAnimationListener extends AnimatorListenerAdapter {
        final MatchExpressionActivity activity;
        final TextView firstView;
        final TextView secondView;

        MatchAnimationListener(MatchExpressionActivity activity, TextView expressionView, TextView valueView) {
            this.activity = activity;
            this.firstView = expressionView;
            this.secondView = valueView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Hide the views after animation
            firstView.setVisibility(View.INVISIBLE);
            secondView.setVisibility(View.INVISIBLE);

            // Update stats
            activity.updateStats();

            // Check if game is complete
            if (activity.solvedCount >= activity.expressions.size()) {
                // All completed
                new Handler().postDelayed(() -> activity.finishRound(true), 500);
            } else {
                // attemptMatch cleared roundActive when the match was accepted; setting it here
                // reopens input only after the pair has vanished.
                activity.roundActive = true;
            }
        }
    }
