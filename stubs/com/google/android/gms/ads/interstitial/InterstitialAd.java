/* Stand-in for Google Mobile Ads' InterstitialAd, for this build: a placeholder shown as a
   full-screen dialog with the word "Ad"; without a connected network the load fails with code 2. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlaceholderAd;

public class InterstitialAd extends PlaceholderAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        answerLoad(context, new InterstitialAd(), callback);
    }

    public void show(Activity activity) {
        showDialog(activity, null);
    }
}
