/*
 * Reacts to an interstitial's display on MainActivity. On show it drops the activity's ad
 * reference, mutes device volume and counts the showing. On dismissal it restores the volume and
 * loads the next ad with the listener's personalization flag. A show failure is only logged.
 */
package it.mm.android.rainyday;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class InterstitialShowCallback extends FullScreenContentCallback {
    final InterstitialLoadListener loadListener;

    InterstitialShowCallback(InterstitialLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loadListener.activity.restoreDeviceVolume(loadListener.activity);
        loadListener.activity.loadInterstitialAd(loadListener.servePersonalizedAds);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        RainApplication.analytics.logEvent("errors_admob", "Interstitial (show) - code: " + adError.getCode() + " - " + adError.getMessage());
    }

    @Override
    public void onAdShowedFullScreenContent() {
        loadListener.activity.interstitialAd = null;
        loadListener.activity.saveAndMuteVolume(loadListener.activity);
        loadListener.activity.interstitialCount++;
    }
}
