// Stand-in for Google Mobile Ads 19.x formats.UnifiedNativeAd: the assets a native ad offers and the
// listener an AdLoader hands loaded ads to (no ad ever loads here).
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();
}
