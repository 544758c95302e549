/*
 * Runs the launch screen. It counts a session, times usage while visible, and opens the main
 * screen after one second. On the first launch only, guarded by a SharedPreferences flag, it
 * connects to the Play Install Referrer service. It then logs the referrer string, its timestamps
 * and any UTM parameters as a Firebase Analytics event. The referrer callback runs independently
 * of the one-second timer. onDestroy cancels the pending navigation, and onPause and onResume stop
 * and start the usage timer.
 */
package com.obremex.mathstricks;

import app.core.UsageTimer;
import app.rating.SessionCounter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashScreensActivity extends BaseActivity {
    private UsageTimer sessionTracker;
    /**
     * Created when the activity is constructed on the main thread, so posts run on the main
     * looper.
     */
    private final Handler openMainHandler = new Handler();
    private InstallReferrerClient installReferrerClient;
    /**
     * Reads the install referrer and logs it to Firebase Analytics.
     */
    private void checkInstallReferrer() {
        // Kept in a field so the asynchronous callback can read the referrer and end the
        // connection.
        installReferrerClient = InstallReferrerClient.newBuilder(this).build();

        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Any response code other than OK skips reading and is only logged.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response = installReferrerClient.getInstallReferrer();

                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTimestamp = response.getReferrerClickTimestampSeconds();
                        long installBeginTimestamp = response.getInstallBeginTimestampSeconds();

                        Log.d("InstallReferrer", "Referrer URL: " + referrerUrl);
                        Log.d("InstallReferrer", "Click Time: " + referrerClickTimestamp);
                        Log.d("InstallReferrer", "Install Time: " + installBeginTimestamp);

                        // Send the data to Firebase Analytics
                        Bundle params = new Bundle();
                        params.putString("install_referrer", referrerUrl);
                        params.putLong("click_timestamp", referrerClickTimestamp);
                        params.putLong("install_timestamp", installBeginTimestamp);

                        // Extract UTM parameters
                        Uri referrerUri = Uri.parse("https://dummy.com/?" + referrerUrl);
                        String utmSource   = referrerUri.getQueryParameter("utm_source");
                        String utmMedium   = referrerUri.getQueryParameter("utm_medium");
                        String utmCampaign = referrerUri.getQueryParameter("utm_campaign");
                        String utmTerm     = referrerUri.getQueryParameter("utm_term");
                        String utmContent  = referrerUri.getQueryParameter("utm_content");

                        // Only the keys present in the referrer are added. Missing ones are left
                        // out of the event, not stored as null.
                        if (utmSource != null)   params.putString("utm_source", utmSource);
                        if (utmMedium != null)   params.putString("utm_medium", utmMedium);
                        if (utmCampaign != null) params.putString("utm_campaign", utmCampaign);
                        if (utmTerm != null)     params.putString("utm_term", utmTerm);
                        if (utmContent != null)  params.putString("utm_content", utmContent);

                        FirebaseAnalytics.getInstance(getApplicationContext())
                                .logEvent("install_referrer_event", params);

                    } catch (Exception e) {
                        Log.e("InstallReferrer", "Error retrieving referrer", e);
                    }
                } else {
                    Log.e("InstallReferrer", "Install Referrer API failed. Response code: " + responseCode);
                }
                // The connection is ended after every setup result, whether the read succeeded or
                // failed.
                installReferrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect is only logged, and nothing retries it.
                Log.e("InstallReferrer", "Install Referrer service disconnected");
            }
        });
    }


    private boolean shouldCheckReferrer() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // The flag is set before the referrer is actually read. A read that fails is therefore not
        // attempted again on later launches.
        boolean checked = prefs.getBoolean("referrer_checked", false);
        if (!checked) {
            prefs.edit().putBoolean("referrer_checked", true).apply();
            return true;
        }
        return false;
    }

    /**
     * Opens the main activity after a delay of 1000 ms.
     */
    private void openMainAfterDelay() {
        // The Handler posts to this thread's looper; after 1000 ms MainActivity opens and the
        // splash is removed from the back stack. onDestroy drops the post if the splash goes first.
        openMainHandler.postDelayed(() -> {
            Intent i = new Intent(SplashScreensActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }, 1000L);
    }

    @Override
    protected void onCreate(Bundle bundle) {

        // Assigned before super.onCreate so the value is already in place when the inherited
        // onCreate runs.
        useAppTheme = false;

        super.onCreate(bundle);

        // Any exception from the preference check or from client setup is logged, and the splash
        // continues to the main screen.
        try {
            if (shouldCheckReferrer()) {
                checkInstallReferrer();
            }

        } catch (Exception e) {
            Log.e("INSTALL_REFERRER", e.getMessage());
        }

        // Created in onCreate, so it exists before onResume first calls start.
        sessionTracker = new UsageTimer(getApplicationContext());

        openMainAfterDelay();

        // Every launch of this screen counts as one session; a recreation restores a bundle.
        if (bundle == null) SessionCounter.incrementSessionCount(this);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending post, including the delayed navigation, so it cannot
        // fire after destruction.
        openMainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped on pause and restarted on resume, so only time spent with the splash in the
        // foreground is counted.
        sessionTracker.stop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        sessionTracker.start();
    }
}
