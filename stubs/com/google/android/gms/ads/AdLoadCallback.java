/* Stand-in for Google Mobile Ads' AdLoadCallback, for this build: the answer to a full-screen ad
   load, the base of the interstitial, rewarded and app-open load callbacks. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded(AdT ad) {
    }
}
