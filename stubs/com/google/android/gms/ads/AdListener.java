/* Stand-in for Google Mobile Ads' AdListener, for this build: told when a banner fails to load. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
