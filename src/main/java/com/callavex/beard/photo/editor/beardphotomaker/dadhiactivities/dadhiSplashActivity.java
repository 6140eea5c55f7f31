/*
 * Runs the splash delay on a main-looper Handler while the interstitial loads, so the ad has the
 * 3000 ms window to become ready. navigateRunnable doubles as a flag: non-null means this screen
 * still owes the navigation, and null means navigation was handed to the ad or the screen is gone.
 * onPause cancels the pending post and drops the handler, and onResume then navigates at once
 * instead of waiting again.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.callavex.beard.photo.editor.beardphotomaker.R;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiutils.AppHelper;

/**
 * Waits 3000 ms and then opens dadhiMActivity, showing an interstitial first when isLoaded() is true, and
 * finishes itself.
 */
public class dadhiSplashActivity extends AppCompatActivity {
    public InterstitialAd interstitialAd;
    private Handler handler;
    /**
     * Set to null once navigation moves into onAdClosed, and again in onDestroy; onResume
     * navigates only while it is non-null.
     */
    private Runnable navigateRunnable = () -> navigateToMain();

    private void navigateToMain() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // onAdClosed opens the start screen from here on, so onResume must not open it too.
            navigateRunnable = null;
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                    Intent i = new Intent(dadhiSplashActivity.this, dadhiMActivity.class);
                    // Forwards the incoming click_action extra, or "splash" when the launching
                    // intent has none.
                    i.putExtra("click_action", getIntent().getStringExtra("click_action") == null ? "splash" : getIntent().getStringExtra("click_action"));
                    startActivity(i);
                    finish();
                }
            });
        } else {
            Intent i = new Intent(dadhiSplashActivity.this, dadhiMActivity.class);
            i.putExtra("click_action", getIntent().getStringExtra("click_action") == null ? "splash" : getIntent().getStringExtra("click_action"));
            startActivity(i);
            finish();
        }
    }

    private void scheduleNavigation() {
        // One-shot post; handler must already exist, as onCreate arranges before calling this.
        handler.postDelayed(navigateRunnable, 3000);
    }

    private void loadInterstitialAd(){
        // Skips the load when isLoading() or isLoaded() is true.
        if(interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded())
            interstitialAd.loadAd(AppHelper.buildAdRequest());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dadhiactivity_splash);

        // Main looper, so navigateToMain runs on the UI thread where starting activities and
        // showing ads is done.
        handler = new Handler(Looper.getMainLooper());
        interstitialAd = new InterstitialAd(dadhiSplashActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        loadInterstitialAd();

        scheduleNavigation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // The pending post is removed before the handler is dropped, so it cannot fire after
            // destruction.
            handler.removeCallbacks(navigateRunnable);
            handler = null;
        }
        navigateRunnable = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending post; the null handler is what tells onResume that the delay was
        // interrupted.
        if(handler != null) {
            handler.removeCallbacks(navigateRunnable);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the handler is still set and the delay keeps running.
        // After a pause the handler is null, so navigation happens at once; for example, a pause
        // at 1 s and a resume navigate immediately. This does not happen once navigateRunnable has
        // been cleared.
        if(handler == null && navigateRunnable != null)
            navigateToMain();
    }
}
