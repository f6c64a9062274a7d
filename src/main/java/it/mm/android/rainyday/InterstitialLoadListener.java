/*
 * Handles interstitial load results for MainActivity by writing the ad, the failure count and the
 * retry timer into the activity's fields. A failure clears the ad, logs it, and schedules an
 * InterstitialRetryTask, which calls loadInterstitialAd again with this listener's personalization
 * flag. A success resets the failure count and attaches an InterstitialShowCallback, which loads
 * the next ad after dismissal.
 */
package it.mm.android.rainyday;

import android.os.Handler;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadListener extends InterstitialAdLoadCallback {
    final MainActivity activity;
    final boolean servePersonalizedAds;

    InterstitialLoadListener(MainActivity activity, boolean servePersonalizedAds) {
        this.activity = activity;
        this.servePersonalizedAds = servePersonalizedAds;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        activity.interstitialAd = null;
        activity.interstitialLoadFailures++;
        RainApplication.analytics.logEvent("errors_admob", "Interstitial (load) - code: " + loadAdError.getCode() + " - " + loadAdError.getMessage());

        // Retries continue up to 30 consecutive failures. The 31st gives up: it logs the limit and
        // removes any retry still pending on the handler.
        if (activity.interstitialLoadFailures <= 30) {
            // A new Handler and task replace the earlier ones on each failure, so the removal in
            // the else branch only affects the latest task.
            activity.timerHandler = new Handler();
            activity.handlerTask = new InterstitialRetryTask(this);
            // Error code 3 retries after one minute, any other after two
            if (loadAdError.getCode() == 3) activity.timerHandler.postDelayed(activity.handlerTask, 60000);
            else activity.timerHandler.postDelayed(activity.handlerTask, 120000);
        } else {
            RainApplication.analytics.logEvent("interstitial", "max_interstitial_failure");

            if (activity.timerHandler != null && activity.handlerTask != null)
                activity.timerHandler.removeCallbacks(activity.handlerTask);
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        activity.interstitialAd = interstitialAd;
        RainApplication.analytics.logEvent("interstitial", "interstitial_loaded_after_" + activity.interstitialLoadFailures);
        // The count is logged before it is reset, so the event records how many failures came
        // before this success.
        activity.interstitialLoadFailures = 0;
        activity.interstitialAd.setFullScreenContentCallback(new InterstitialShowCallback(this));
    }
}
