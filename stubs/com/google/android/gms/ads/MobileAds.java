// Stand-in for Google Mobile Ads 19.x MobileAds: keeps the request configuration and hands out the one
// RewardedVideoAd of the process (so a test reaches the one an activity holds).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;
    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null)
            rewardedVideoAd = new RewardedVideoAd();
        return rewardedVideoAd;
    }
}
