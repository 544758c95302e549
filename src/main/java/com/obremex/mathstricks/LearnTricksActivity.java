/*
 * Presents a chapter's tricks, or a tutorial when tutorMode is set, as swipeable pages with a page
 * indicator, a per-page video link and ads. onCreate picks TricksLoader or TutorLoader from the
 * intent extras, stores the resulting TrickItem list and keeps its size in pageCount. It then
 * builds the ViewPager; the adapter, the indicator and the Next button all read pageCount. Ads are
 * skipped for premium or ad-free users. Otherwise a banner or native ad is placed at creation, and
 * an interstitial is loaded in onStart once the shared AppConfig.ACTIVITY_COUNT reaches COL_COUNT.
 * A loaded interstitial is shown on close or on Next from the last page, and the activity finishes
 * after it.
 */
package com.obremex.mathstricks;

import app.core.AppConfig;
import app.core.UsageTimer;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import data.TricksLoader;
import data.TutorLoader;

import app.model.TrickItem;

import app.ratingprompt.AdUnitIds;

import video.VideoLauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class LearnTricksActivity extends BaseActivity {

    private ViewPager viewPager;
    private TricksLoader tricksLoader;
    /**
     * Set once from tricks.size() in onCreate; the adapter's getCount, the indicator and the
     * Next/Finish logic all rely on it matching the list.
     */
    private int pageCount = 0;
    private List tricks = new ArrayList<>();
    private TricksPagerAdapter pagerAdapter;
    private UsageTimer sessionTimer;
    /**
     * Reassigned by each instantiateItem call, so it refers to the latest page built, not
     * necessarily the visible one.
     */
    private LinearLayout videoLayout;
    private InterstitialAd interstitialAd;
    private TutorLoader tutorLoader;
    private boolean tutorMode;
    private Bundle extras;
    private String analyticsLabel = null;
    private Button nextButton;
    private AdView bannerAd;
    private LinearLayout bannerContainer;
    private int headerPos = 0, contentResId = -1;
    private int chapterId;
    /**
     * Holds the link of the page whose video row was last tapped; playVideo reads it.
     */
    private String videoUrl;
    /**
     * interstitialRequested stops onStart from asking for a second interstitial.
     */
    private boolean isResIdArray = false, interstitialRequested = false;
    private boolean adFree = false;

    /**
     * Logs under the mtw_tricks category with the given action; any exception from logging is
     * printed rather than passed to the caller.
     */
    public void trackEvent(String action) {
        try {
            AppConfig.logClickEvent(activityContext, "mtw_tricks", action, analyticsLabel, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the indicator from scratch on every call. removeAllViews runs first so dots do not
     * pile up, then pageCount segments 8 px high with 2 px side margins are added. The selected
     * segment is 120 px wide and tinted colorAccent, the rest are 32 px and Grey. With 4 pages and
     * position 2, the widths read 32, 32, 120, 32.
     */
    private void updatePageIndicator(int position) {
        LinearLayout pageIndicator = findViewById(R.id.pageIndicatorLayout);
        ImageView[] imgDots = new ImageView[pageCount];

        pageIndicator.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            imgDots[i] = new ImageView(this);
            int dimension = i == position ? 120 : 32;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(dimension, 8));
            params.setMargins(2, 10, 2, 10);
            imgDots[i].setLayoutParams(params);
            imgDots[i].setImageResource(R.drawable.rounded_segment);
            imgDots[i].setColorFilter(getResources().getColor(R.color.Grey), PorterDuff.Mode.SRC_IN);
            pageIndicator.addView(imgDots[i]);
        }
        imgDots[position].setImageResource(R.drawable.rounded_segment);
        imgDots[position].setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);

    }

    /**
     * The click is logged even when no URL is set; playback is only attempted for a non-null
     * videoUrl.
     */
    private void playVideo() {
        trackEvent("video_tricks");
        if (videoUrl != null) {
            VideoLauncher.play(LearnTricksActivity.this,videoUrl);
        }
    }


    /**
     * The indicator for page 0 is drawn here directly; after that, pageChangeListener redraws it
     * on each page change.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.tricksPager);
        nextButton = findViewById(R.id.nextButton);
        updatePageIndicator(0);
        pagerAdapter = new TricksPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setPageTransformer(false, new DepthPageTransformer());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page, Next finishes the activity instead of moving, after a loaded
                // interstitial when there is one.
                int currentPos = viewPager.getCurrentItem() + 1;
                // getCurrentItem is zero-based. On a 5-page list, position 4 gives currentPos 5,
                // which equals pageCount, so the finish branch runs.
                if (currentPos < pageCount)
                    viewPager.setCurrentItem(currentPos);
                else if (interstitialAd != null)
                    interstitialAd.show(LearnTricksActivity.this);
                else
                    finish();
            }
        });

        ImageButton closeButton = findViewById(R.id.tricksClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loaded interstitial shows first; the activity closes once it is dismissed.
                if (interstitialAd != null)
                    interstitialAd.show(LearnTricksActivity.this);
                else
                    finish();
            }
        });
    }

    /**
     * The page at position gets its own trick's link. A null or "_" URL hides the video link.
     * INVISIBLE keeps its space in the layout.
     */
    private void setupVideoButton(View view, int position) {
        // Each call captures pageVideoUrl in its own listener, so a click plays the link of the
        // page that owns the row even after videoLayout is reassigned.
        String pageVideoUrl = ((TrickItem) tricks.get(position)).getVideoUrl();
        if (pageVideoUrl == null) {
            videoLayout.setVisibility(View.INVISIBLE);
        } else if (pageVideoUrl.equals("_")) {
            videoLayout.setVisibility(View.INVISIBLE);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
        }
        videoLayout.setClickable(true);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View videoView) {
                videoUrl = pageVideoUrl;
                playVideo();
            }
        });
    }

    /**
     * interstitialRequested is set before the load, so onStart never asks again in this instance, even
     * if the load fails.
     */
    private void loadInterstitialIfNeeded() {
        if (AppConfig.premiumActive || adFree)
            return;
        interstitialRequested = true;
        loadInterstitialAd();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Runs asynchronously. interstitialAd becomes non-null only in onAdLoaded, so until then close
     * and Next finish directly.
     */
    private void loadInterstitialAd() {
        // Create the InterstitialAdLoadCallback that manages callbacks that are fired after loading
        // an ad.
        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.i("LearnTricksActivity", loadAdError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedAd)
            {
                onInterstitialLoaded(loadedAd);
            }

            public void onInterstitialLoaded(@NonNull InterstitialAd loadedAd)
            {
                interstitialAd = loadedAd;
                Log.i("LearnTricksActivity", "onAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("LearnTricksActivity", "The ad was dismissed.");
                        // Once the user closes the ad, the screen it interrupted is finished,
                        // completing the close or Next tap that showed it.
                        closeActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d("LearnTricksActivity", "The ad failed to show.");
                        interstitialAd = null;
                        closeActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set the ad reference to null so you don't show the ad a second time.
                        interstitialAd = null;
                        Log.d("LearnTricksActivity", "The ad was shown.");
                    }
                });
            }
        };

        InterstitialAd.load(this, "YOUR_TRICKS_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * Makes the ad container visible, then fills it with one of two formats: a native ad through
     * AppConfig.loadNativeAd, or an AdView banner. Only the banner branch sets bannerAd, which is
     * why onPause, onResume and onDestroy check it for null.
     */
    private void loadBannerAd() {
        if (AppConfig.premiumActive || adFree)
            return;
        bannerContainer = findViewById(R.id.adContainerTricks);
        bannerContainer.setVisibility(View.VISIBLE);
        if (AppConfig.isAdFree(activityContext) && !AppConfig.isRtl(LearnTricksActivity.this))
        {
            AppConfig.loadNativeAd(LearnTricksActivity.this, AdUnitIds.getAdUnitId(LearnTricksActivity.this,
                    AdUnitIds.AdUnitType.NATIVE_ADVANCED_TRICKS), 1);
        } else {
            // Instantiate the banner view.
            bannerAd = new AdView(this);
            // Set the ad unit ID.
            bannerAd.setAdUnitId(AdUnitIds.getAdUnitId(LearnTricksActivity.this,
                    AdUnitIds.AdUnitType.TRICKS_BANNER));

            bannerContainer.addView(bannerAd);

            // Start loading the ad in the background.
            AppConfig.loadBannerAd(bannerAd, LearnTricksActivity.this, "LearnTricks");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_tricks);
        SharedPreferences prefs = getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
        adFree = prefs.getBoolean("isAdFree", false);
        sessionTimer = new UsageTimer(getApplicationContext());
        // This shares the counter that DialogResultActivity raises and resets. onStart compares it
        // with COL_COUNT.
        AppConfig.ACTIVITY_COUNT++;
        extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys fall back to 0 for chapterId and headerPos, -1 for contentResId and
            // false for the two flags.
            chapterId = extras.getInt("chapterId");
            headerPos = extras.getInt("headerPos");
            contentResId = extras.getInt("contentResId", -1);
            isResIdArray = extras.getBoolean("isResIdAnArray", false);
            tutorMode = extras.getBoolean("tutorMode", false);
        }
        // Both loaders return the list the pager shows. Tutor mode uses headerPos, while trick
        // mode uses the content resource and whether it is an array.
        if (!tutorMode) {
            tricksLoader = new TricksLoader(this, chapterId, contentResId, isResIdArray);
            tricks = tricksLoader.loadTricks();
        } else {
            tutorLoader = new TutorLoader(this, chapterId, headerPos);
            tricks = tutorLoader.loadTricks();
        }
        pageCount = tricks.size();
        setupViewPager();
        // An exception while placing the ad is only logged, so the tricks still show.
        try {
            loadBannerAd();
        } catch (Exception adLoadException) {
            Log.d("Admob_Exception", adLoadException.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed and the adapter detached before super.onDestroy; any loaded
        // interstitial reference is dropped.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        viewPager.setAdapter(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing and resuming bracket the foreground period. The banner is paused and the session
        // timer stopped here, and both restart in onResume.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        sessionTimer.stop();
        super.onPause();
    }

    // Called when returning from the activity
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        sessionTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An interstitial is requested only once the counter has reached COL_COUNT, and at most
        // once per instance.
        if (AppConfig.ACTIVITY_COUNT >= AppConfig.COL_COUNT && !interstitialRequested) {
            loadInterstitialIfNeeded();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Keeps the indicator and the Next button label in step with the page. On the last page
     * (pageCount - 1) the label becomes Finish, matching the Next handler, which finishes there.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int currentPage) {
            updatePageIndicator(currentPage);
            if (currentPage == pageCount - 1)
                nextButton.setText(getString(R.string.finish));
            else
                nextButton.setText(getString(R.string.next));
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * position is the page's offset from the centre in page widths. Pages one width or more away
     * are moved off and hidden, and the centred page is shown in place. A page in between is held
     * in place and faded: at 0.25 it is shifted back a quarter width and drawn at alpha 0.75.
     */
    public static class DepthPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(@NonNull View view, float position)
        {
            if (position <= -1) { // [-Infinity,-1]
                // This page is way off-screen to the left.
                view.setTranslationX(view.getWidth() * position);
                view.setAlpha(0);
            } else if (position >= 1) { // [1,+Infinity]
                // This page is way off-screen to the right.
                view.setTranslationX(view.getWidth() * position);
                view.setAlpha(0);
            } else if (position == 0) {
                view.setTranslationX(view.getWidth() * position);
                view.setAlpha(1);

            } else { // (-1,0) or (0,1)
                // Counter the default slide and fade the page out
                view.setTranslationX(view.getWidth() * -position);
                view.setAlpha(1 - Math.abs(position));
            }
        }
    }

    /**
     * Each page's key is the inflated view itself, so isViewFromObject compares by identity and
     * destroyItem removes that same view from the container.
     */
    public class TricksPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageCount;
        }


        /**
         * Builds the page for position from the matching TrickItem (title, description, image),
         * adds it to the container and returns it as the page key. The description scrolls inside
         * its own TextView.
         */
        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.view_tricks, container, false);
            TextView descriptionText = itemView.findViewById(R.id.tricksTextContainer);
            TextView titleText = itemView.findViewById(R.id.tricksTitle);
            ImageView visual = itemView.findViewById(R.id.tricksVisual);
            titleText.setText(((TrickItem) tricks.get(position)).getTitle());
            descriptionText.setText(((TrickItem) tricks.get(position)).getDescription());
            visual.setImageResource(((TrickItem) tricks.get(position)).getImageResId());
            container.addView(itemView);
            descriptionText.setMovementMethod(new ScrollingMovementMethod());
            // videoLayout always points to the most recently built page, which may be a neighbour
            // of the visible one; that page's link is set up from its own position.
            videoLayout = itemView.findViewById(R.id.videoLayout);
            setupVideoButton(itemView, position);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }


    }

}
