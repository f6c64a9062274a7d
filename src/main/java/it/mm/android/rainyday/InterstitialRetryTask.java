package it.mm.android.rainyday;

/**
 * Delayed retry that reloads the interstitial with the original personalization flag.
 */
class InterstitialRetryTask implements Runnable {
    final InterstitialLoadListener loadListener;

    InterstitialRetryTask(InterstitialLoadListener listener) {
        loadListener = listener;
    }

    @Override
    public void run() {
        loadListener.activity.loadInterstitialAd(loadListener.servePersonalizedAds);
    }
}
