// Stand-in for Google Mobile Ads 19.x LoadAdError: the type onAdFailedToLoad takes (never sent here).
package com.google.android.gms.ads;

public class LoadAdError {
}
