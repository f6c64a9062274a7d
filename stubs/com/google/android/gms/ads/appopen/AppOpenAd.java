/* Stand-in for Google Mobile Ads' AppOpenAd, for this build: a placeholder shown as a
   full-screen dialog with the word "Ad"; without a connected network the load fails with code 2. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.PlaceholderAd;

public class AppOpenAd extends PlaceholderAd {
    private AppOpenAd() {
    }

    /** The placeholder looks the same in any orientation. */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback callback) {
        answerLoad(context, new AppOpenAd(), callback);
    }

    public void show(Activity activity) {
        showDialog(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
