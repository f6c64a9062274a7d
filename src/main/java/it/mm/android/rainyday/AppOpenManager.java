/*
 * Shows a full-screen app-open ad when the app process comes to the foreground, and loads one when
 * no fresh ad is cached. The constructor registers the instance for activity callbacks, which
 * track the activity to show over, and for process lifecycle events, whose ON_START runs onStart.
 * onStart calls showAdIfAvailable unless isPremium or isAmazonStore reports true.
 * showAdIfAvailable shows a cached ad younger than four hours; otherwise it calls loadAd, whose
 * callback stores the ad and its load time. So one foreground usually only loads and a later one
 * shows. The show callback keeps the static isShowing flag and mutes or restores device volume
 * through MainActivity.
 */
package it.mm.android.rainyday;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Cached ad, set by the load callback and cleared on dismissal so the next foreground triggers
     * a new load.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final RainApplication application;
    /**
     * Activity the ad is shown over; set when any activity starts or resumes, and cleared when any
     * activity is destroyed.
     */
    private Activity currentActivity;
    /**
     * Set only when the current activity is a MainActivity; otherwise it keeps its earlier value,
     * which the show callbacks then use for volume handling.
     */
    private MainActivity mainActivity;
    /**
     * Static, so the flag is shared across instances; it is set while the ad is displayed and
     * cleared when it is dismissed.
     */
    private static boolean isShowing = false;
    /**
     * Wall-clock milliseconds of the last successful load; 0 until then, while appOpenAd is still
     * null, so isAdAvailable stays false.
     */
    private long loadTime = 0;


    /**
     * RainApplication keeps no reference to the instance; only these two registrations link it to
     * the app.
     */
    public AppOpenManager(RainApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private void loadAd() {
        // Skips the request while a fresh ad is already cached.
        if (isAdAvailable()) return;
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load is only logged; no retry is scheduled here, and the next
                // foreground calls loadAd again.
                RainApplication.analytics.logEvent("errors_admob", "AppOpen (load) - code: " + loadAdError.getCode() + " - " + loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                // The freshness window in wasLoadedWithin is measured from this moment, not from
                // when the ad is shown.
                loadTime = (new Date()).getTime();
            }
        };

        AdRequest request = createAdRequest();
        AppOpenAd.load(application, "ca-app-pub-0000000000000000/0000000000", request, 1, loadCallback);
    }

    private AdRequest createAdRequest() {
        AdRequest request;

        // When personalization is off, the "npa" extra set to "1" on the AdMob adapter asks for
        // non-personalized ads.
        if (RainApplication.preferences.isAdPersonalized()) {
            request = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            request = builder.build();
        }

        return request;
    }

    private boolean isAdAvailable() {
        // An ad counts as available only while it is cached and was loaded under four hours ago.
        return appOpenAd != null && wasLoadedWithin(4);
    }

    private void showAdIfAvailable() {
        // Both branches require that no ad is showing, so nothing is loaded or shown while an ad
        // is on screen.
        if (!isShowing && isAdAvailable()) {
            if (currentActivity instanceof MainActivity) {
                mainActivity = ((MainActivity) currentActivity);
            }

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Dropping the shown ad makes isAdAvailable false, so the next
                            // foreground loads a new one.
                            appOpenAd = null;
                            isShowing = false;

                            if (mainActivity != null)
                                mainActivity.restoreDeviceVolume(mainActivity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            RainApplication.analytics.logEvent("errors_admob", "AppOpen (show) - code: " + adError.getCode() + " - " + adError.getMessage());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Set from the SDK callback, not when show is called, so the flag
                            // turns on only once the ad is actually displayed.
                            isShowing = true;

                            if (mainActivity != null)
                                mainActivity.saveAndMuteVolume(mainActivity);
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else if (!isShowing) {
            loadAd();
        }
    }

    private boolean wasLoadedWithin(long numHours) {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, which is below 4 × 3,600,000 =
        // 14,400,000, so the result is true. At exactly 4 hours the difference equals the limit,
        // and the strict comparison returns false.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference whichever activity is destroyed, so no ad is shown until another
        // activity starts or resumes.
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Uses the same premium and store checks that RainApplication uses before it creates this
        // manager.
        if (!RainApplication.preferences.isPremium() && !RainApplication.purchases.isAmazonStore())
            showAdIfAvailable();
    }
}
