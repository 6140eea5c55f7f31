// Stand-in for Google Mobile Ads 19.x reward.RewardedVideoAd (the unlock of paid filters, so a purchase
// check): it never loads and rewards nobody. Only a test's own call to setLoadedForTest/rewardForTest
// makes it loaded or delivers a reward; the app never calls those.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private boolean loaded;
    private RewardedVideoAdListener listener;

    public boolean isLoaded() {
        return loaded;
    }

    /** A loaded video is used up by showing it; the reward, if any, comes through the listener. */
    public void show() {
        loaded = false;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** TEST ONLY: pretends a video has (or has not) been loaded. */
    public void setLoadedForTest(boolean loaded) {
        this.loaded = loaded;
    }

    /** TEST ONLY: delivers a reward to the listener set last, as a fully watched video would. */
    public void rewardForTest(RewardItem reward) {
        if (listener != null)
            listener.onRewarded(reward);
    }
}
