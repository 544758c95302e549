/*
 * Base activity for the app's screens. It applies the saved language when the base context is
 * attached, sets the app theme in onCreate, and handles the lifecycle of a banner AdView and a
 * NativeAd that subclasses assign. attachBaseContext runs before onCreate, so the locale and the
 * language split check happen before any view exists. Subclasses put their banner in adView and
 * its container in adContainer. onPause, onResume and onDestroy then pause, resume or hide, and
 * release them.
 */
package com.obremex.mathstricks;

import app.core.AppConfig;
import app.ratingprompt.LocaleUtil;
import util.ThemeResolver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import languages.Language;

import prefs.LanguagePrefs;

import splits.SplitInstaller;

import themes.ThemeHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null during attachBaseContext and after
     * destruction.
     */
    protected Context activityContext;
    protected AdView adView;
    protected LinearLayout adContainer;
    protected ThemeHelper themeHelper;
    protected LanguagePrefs languagePrefs;
    private NativeAd nativeAd = null;
    protected Dialog dialog = null;
    /**
     * A subclass must set this to false before calling super.onCreate to skip the theme from
     * ThemeResolver.
     */
    protected boolean useAppTheme = true;

    /**
     * Sizes the view with AppConfig.getAdSize and sends a request with an empty AdMob extras
     * bundle and one keyword. On failure it only logs the message and code, and the view stays in
     * place.
     */
    public static void loadBannerAd(AdView adView, AppCompatActivity context, String screenName) {
        adView.setAdSize(AppConfig.getAdSize(context));
        Bundle extras = new Bundle();

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addKeyword("MathTricksWorkout")
                .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e("ADVIEW", "Failed to load ad: " + error.getMessage() + ", code: " + error.getCode());
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Wraps the context only when the saved language differs from the context's primary locale. It
     * also creates languagePrefs, which attachBaseContext reads next.
     */
    private Context applyLocale(Context context) {
        languagePrefs = new LanguagePrefs(context);
        String lang = languagePrefs.getLanguage();
        Locale locale = new Locale(lang);
        // Only apply if different from the context's current locale
        if (!locale.equals(context.getResources().getConfiguration().getLocales().get(0))) {
            return LocaleUtil.setLocale(context, locale);
        }
        return context;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public Dialog getDialog(){
        return dialog;
    }

    protected void showAdFallback() {

        if(!AppConfig.shouldShowAds(this)) return;

        // Needs a layout that holds R.id.ad_container. The container is shown before the native ad
        // request is made.
        adContainer = findViewById(R.id.ad_container);

        adContainer.setVisibility(View.VISIBLE);
        AppConfig.loadNativeAd(this,getString(R.string.ad_id_app_open_banner),1);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // applyLocale must run first, because it creates the languagePrefs read just below.
        super.attachBaseContext(applyLocale(newBase));

        if(AppConfig.languageSplitCheckPending){
            // The static flag is cleared before the check, so only the first attach after the flag
            // is set can start an install. The install starts only when the saved language is
            // neither English nor the system language.
            AppConfig.languageSplitCheckPending = false;
            if (!languagePrefs.getLanguage().equals(Language.ENGLISH.getCode()) && !languagePrefs.getLanguage().equals( AppConfig.getSystemLanguage())) {
                SplitInstaller.install(this);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        // The theme is set after super.onCreate but before subclasses call setContentView, so
        // their views inflate with it.
        if(useAppTheme)
            setTheme(ThemeResolver.resolve(this));
    }

    @Override
    protected void onDestroy() {
        if(adView != null){
            // The view is detached from its parent before destroy and then set to null, so later
            // onPause and onResume calls skip it.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        activityContext = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(adView == null)
                return;
            // The ad-free flag is read again on each resume. When it is set, the banner is not
            // resumed and its container is hidden instead.
            SharedPreferences spref1 = getSharedPreferences("paymentDetails", MODE_PRIVATE);
            boolean adFree1 = spref1.getBoolean("isAdFree", false);
            if (!adFree1)
                adView.resume();
            else if (adContainer != null && adContainer.getVisibility() != View.GONE) {
                adContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
