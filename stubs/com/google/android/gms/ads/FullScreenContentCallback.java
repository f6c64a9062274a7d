/* Stand-in for Google Mobile Ads' FullScreenContentCallback, for this build: told when a
   full-screen placeholder ad opens, closes or cannot be shown. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
