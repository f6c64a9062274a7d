package it.mm.android.rainyday;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.h_2;
import androidx.lifecycle.q;
import androidx.lifecycle.r;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;

import java.util.Date;

/**
 * Shows an app-open ad whenever the process lifecycle reaches ON_START, tracking the foreground
 * activity through the activity callbacks.
 */
public class AppOpenManager implements h_2, Application.ActivityLifecycleCallbacks {
    private com.google.android.gms.ads.x.a appOpenAd = null;
    private com.google.android.gms.ads.x.a.a_2 loadCallback;
    private final RainApplication application;
    private Activity currentActivity;
    private MainActivity mainActivity;
    /**
     * Static, so the flag is shared across instances; it is set once the ad is displayed and never
     * cleared in this class.
     */
    private static boolean isShowing = false;
    private long loadTime = 0;


    public AppOpenManager(RainApplication application) {
        this.application = application;
        // The activity callbacks must be registered before any start event so that currentActivity
        // is already set when showAdIfAvailable runs.
        this.application.registerActivityLifecycleCallbacks(this);
        r.k().a().a(this);
    }

    private void loadAd() {
        // A fresh ad that is still valid is kept, so repeated starts do not trigger repeated
        // loads.
        if (isAdAvailable()) return;
        loadCallback = new com.google.android.gms.ads.x.a.a_2() {
            @Override
            public void a(m loadAdError) {
                super.a(loadAdError);
                RainApplication.analytics.logSelection("errors_admob", "AppOpen (load) - code: " + loadAdError.a() + " - " + loadAdError.c());
            }

            @Override
            public void b(com.google.android.gms.ads.x.a ad) {
                super.b(ad);
                appOpenAd = ad;
                // The load timestamp drives the four-hour expiry check in wasLoadedWithin.
                loadTime = (new Date()).getTime();
            }
        };

        f_2 request = createAdRequest();
        com.google.android.gms.ads.x.a.a(application, "ca-app-pub-0000000000000000/0000000000", request, 1, loadCallback);
    }

    private f_2 createAdRequest() {
        f_2 request;

        // Without personalization consent the request carries the extra "npa" = "1" for the AdMob
        // adapter.
        if (RainApplication.preferences.isAdPersonalized()) {
            request = new f_2.a().c();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            f_2.a builder = new f_2.a();
            builder.b(AdMobAdapter.class, extras);
            request = builder.c();
        }

        return request;
    }

    private boolean isAdAvailable() {
        // An ad older than four hours counts as unavailable and is reloaded on the next start.
        return appOpenAd != null && wasLoadedWithin(4);
    }

    private void showAdIfAvailable() {
        // When an ad is already showing, nothing happens: no second show and no load.
        if (!isShowing && isAdAvailable()) {
            if (currentActivity instanceof MainActivity) {
                mainActivity = ((MainActivity) currentActivity);
            }

            l fullScreenContentCallback =
                    new l() {
                        @Override
                        public void a() {
                            // Clearing the ad once it is dismissed forces a new load on the next
                            // start.
                            appOpenAd = null;

                            if (mainActivity != null)
                                mainActivity.restoreDeviceVolume(mainActivity);
                        }

                        @Override
                        public void b(com.google.android.gms.ads.a adError) {
                            RainApplication.analytics.logSelection("errors_admob", "AppOpen (show) - code: " + adError.a() + " - " + adError.c());
                        }

                        @Override
                        public void d() {
                            isShowing = true;

                            // The device volume is saved and muted while the ad is on screen, then
                            // restored on dismissal.
                            if (mainActivity != null)
                                mainActivity.saveAndMuteVolume(mainActivity);
                        }
                    };

            appOpenAd.b(fullScreenContentCallback);
            // If currentActivity was cleared by onActivityDestroyed, this receives null.
            appOpenAd.c(currentActivity);
        } else if (!isShowing) {
            loadAd();
        }
    }

    private boolean wasLoadedWithin(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // Worked example: 4 hours is 4 × 3,600,000 = 14,400,000 ms. With loadTime still 0 the
        // difference is huge, so the check fails.
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is dropped when any activity is destroyed, not only the current one.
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

    @q(androidx.lifecycle.e_2.b.ON_START)
    public void onStart() {
        // Premium users and Amazon installs never see app-open ads.
        if (!RainApplication.preferences.isPremium() && !RainApplication.purchases.isFromAmazon())
            showAdIfAvailable();
    }
}
