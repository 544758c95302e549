/*
 * Builds and shows an alert about a session's coin reward. The builder collects the reward,
 * chapter key, level and an optional dismiss action. show turns the chapter key into its name
 * through ChapterRepository and reads the balance at that moment, so a reward already credited by
 * calculateReward is included.
 */
package com.obremex.mathstricks.gamification.coins;

import app.ratingprompt.ChapterRepository;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.obremex.mathstricks.R;

/** Tells the coins a session earned, for which chapter and level, and the balance now. */
public class CoinRewardDialog {

    public static class CoinRewardBuilder {
        private final Context context;
        private CoinManager.CoinReward reward;
        private String chapterId;
        private int level;
        private Runnable onDismiss;

        public CoinRewardBuilder(Context context) {
            this.context = context;
        }

        public CoinRewardBuilder setReward(CoinManager.CoinReward reward) {
            this.reward = reward;
            return this;
        }

        /** The chapter's key. */
        public CoinRewardBuilder setChapterId(String chapterId) {
            this.chapterId = chapterId;
            return this;
        }

        public CoinRewardBuilder setLevel(int level) {
            this.level = level;
            return this;
        }

        public CoinRewardBuilder setOnDismiss(Runnable onDismiss) {
            this.onDismiss = onDismiss;
            return this;
        }

        /**
         * reward must be set before this is called, since its amount is read directly.
         */
        public void show() {
            String chapter = ChapterRepository.getChapterName(ChapterRepository.getChapterInfoId(chapterId, context), context);
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_coin_rewards)
                    .setTitle(context.getString(R.string.coin_reward_title, reward.amount))
                    .setMessage(context.getString(R.string.coin_reward_message, chapter, level,
                            CoinManager.getInstance(context).getBalance()))
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(dialog -> {
                        // Runs however the dialog is dismissed, whether by OK or otherwise.
                        if (onDismiss != null) onDismiss.run();
                    })
                    .show();
        }
    }
}
