package it.mm.android.rainyday;

import com.google.android.gms.ads.l;

/**
 * Full-screen callbacks for an interstitial. When the ad is dismissed it restores the volume and
 * loads the next ad.
 */
class InterstitialShowCallback extends l {
    final InterstitialLoadListener loadListener;

    InterstitialShowCallback(InterstitialLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void a() {
        loadListener.activity.restoreDeviceVolume(loadListener.activity);
        loadListener.activity.loadInterstitialAd(loadListener.reload);
    }

    @Override
    public void b(com.google.android.gms.ads.a adError) {
        RainApplication.analytics.logSelection("errors_admob", "Interstitial (show) - code: " + adError.a() + " - " + adError.c());
    }

    @Override
    public void d() {
        // An interstitial shows only once, so the field is cleared as soon as it appears.
        loadListener.activity.interstitialAd = null;
        loadListener.activity.saveAndMuteVolume(loadListener.activity);
        // Counts each interstitial actually displayed.
        loadListener.activity.interstitialCount++;
    }
}
