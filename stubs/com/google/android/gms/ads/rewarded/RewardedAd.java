/* Stand-in for Google Mobile Ads' RewardedAd, for this build: a placeholder shown as a
   full-screen dialog with the word "Ad" that hands out its reward when closed; without a
   connected network the load fails with code 2. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.PlaceholderAd;

public class RewardedAd extends PlaceholderAd {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        answerLoad(context, new RewardedAd(), callback);
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        showDialog(activity, new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem());
            }
        });
    }
}
