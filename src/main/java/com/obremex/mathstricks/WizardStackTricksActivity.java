/*
 * Shows four fixed trick cards in a ViewPager with a card-stack page transformer, plus a bottom ad
 * unless the user is ad-free. onCreate reads the stored purchase flag and the chapter extras and
 * builds a TricksLoader from them. It then sets up the pager and finally the ad, whose errors are
 * caught and logged.
 */
package com.obremex.mathstricks;

import app.core.AppConfig;
import app.core.UsageTimer;
import app.model.TrickItem;
import app.ratingprompt.ChapterRepository;
import adapters.BannerPagerAdapter;
import adapters.TricksPagerAdapter;

import com.google.android.gms.ads.AdView;

import data.TricksLoader;

import views.CardStackTransformer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class WizardStackTricksActivity extends BaseActivity {

    /**
     * -1 means no content resource was passed in the extras.
     */
    private int contentResId = -1;
    private ViewPager viewPager;
    private TricksPagerAdapter pagerAdapter;
    private boolean adFree = false;
    private int chapterId;
    private Bundle extras;
    private String chapterName = null;
    private int headerPos = 0;
    private boolean isResIdArray = false;
    private UsageTimer sessionTimer;
    private CardStackTransformer pageIndicator;
    private ArrayList tricks = new ArrayList<>();
    private TricksLoader tricksLoader;
    private BannerPagerAdapter bannerAdapter;
    private LinearLayout bannerContainer;

    private CardStackTransformer bannerIndicator;
    private AdView bannerAd;

    private boolean pagerReady = false;

    private void setupPager() {

        tricks = tricksLoader.getTricks();

        pagerAdapter = new TricksPagerAdapter();

        // Pages come from these four string resource pairs in this order, description first and
        // then title.
        pagerAdapter.addItem(new TrickItem(R.string.trick2_desc, R.string.trick2_title));
        pagerAdapter.addItem(new TrickItem(R.string.trick3_desc, R.string.trick3_title));
        pagerAdapter.addItem(new TrickItem(R.string.trick4_desc, R.string.trick4_title));
        pagerAdapter.addItem(new TrickItem(R.string.trick5_desc, R.string.trick5_title));

        // Two dp converted to pixels for the current screen density, passed to the banner adapter
        // as spacing.
        int bannerSpacing = (int) AppConfig.dpToPx(2,this);

        bannerAdapter = new BannerPagerAdapter(getSupportFragmentManager(), bannerSpacing);

        pageIndicator = new CardStackTransformer(viewPager, pagerAdapter);
        bannerIndicator = new CardStackTransformer(viewPager, bannerAdapter);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, pageIndicator);
        // With four pages and a limit of 3 on each side, every page stays alive once the pager is
        // laid out.
        viewPager.setOffscreenPageLimit(3);
    }

    private void loadBannerAd() {

        // Skipped when either the static premium flag or the ad-free preference read in onCreate
        // is set.
        if(AppConfig.premiumActive || adFree) return;

        bannerContainer = findViewById(R.id.ad_container2);
        bannerContainer.setVisibility(View.VISIBLE);


        // When AppConfig.isAdFree is true on a left-to-right layout, a native ad is requested.
        // Otherwise a banner AdView is built and added to the container before it loads.
        if(AppConfig.isAdFree(activityContext) && !AppConfig.isRtl(this)){
            AppConfig.loadNativeAd(WizardStackTricksActivity.this, getString(R.string.ad_id_bottom_banner),1);
        }else {
            this.bannerAd = new AdView(this);
            this.bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id_workout));
            this.bannerContainer.addView(this.bannerAd);

            // The banner is held in bannerAd, not in the inherited adView, so BaseActivity's
            // pause, resume and destroy handling does not reach it.
            AppConfig.loadBannerAd(this.bannerAd,WizardStackTricksActivity.this,"StackTricks");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tricks);

        viewPager = findViewById(R.id.pager);

        SharedPreferences spref = getSharedPreferences("paymentDetails",MODE_PRIVATE);
        adFree = spref.getBoolean("isAdFree", false);

        sessionTimer = new UsageTimer(getApplicationContext());
        // Static counter raised once each time this screen is created.
        AppConfig.ACTIVITY_COUNT++;

        Bundle extras = getIntent().getExtras();
        this.extras = extras;
        if (extras != null) {
            chapterId = extras.getInt("chapterId");
            chapterName = ChapterRepository.getChapterName(chapterId, activityContext);
            headerPos = extras.getInt("headerPos");
            // Without extras, chapterId stays 0, contentResId -1 and isResIdArray false, and the
            // loader gets those values.
            contentResId = extras.getInt("contentResId", -1);
            isResIdArray = extras.getBoolean("isResIdAnArray", false);
        }

        tricksLoader = new TricksLoader(this, chapterId, contentResId, isResIdArray);

        setupPager();

        try {
            loadBannerAd();
        } catch (Exception e) {
            Log.d("Admob_Exception", e.getMessage());
        }
    }
}
