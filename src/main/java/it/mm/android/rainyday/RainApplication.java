/*
 * Application entry point that builds the static settings, purchases and analytics objects in
 * onCreate, which other classes then read through these fields. When isPremium and isAmazonStore
 * are both false, it initializes the Mobile Ads SDK, sets the ad volume and creates an
 * AppOpenManager. In every case it then installs a Calligraphy font interceptor into ViewPump and
 * registers the notification channel.
 */
package it.mm.android.rainyday;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import it.mm.android.rainyday.audio.VolumeCurve;
import it.mm.android.rainyday.h.AnalyticsLogger;
import it.mm.android.rainyday.h.PurchaseManager;

public class RainApplication extends Application {
    public static AppSettings preferences;
    public static PurchaseManager purchases;
    public static AnalyticsLogger analytics;

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);

            // Channel id "default" with low importance, so notifications posted on this channel
            // appear without sound.
            NotificationChannel mChannel = new NotificationChannel(
                    "default",
                    name,
                    NotificationManager.IMPORTANCE_LOW
            );

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        }
    }

    private float getDefaultVolume() {
        return VolumeCurve.toScale(50);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The three static fields are assigned before anything else here reads them; the ad check
        // just below already depends on preferences and purchases.
        RainApplication.preferences = new AppSettings(this);
        RainApplication.purchases = new PurchaseManager(this);
        RainApplication.analytics = new AnalyticsLogger(this);

        if (!preferences.isPremium() && !purchases.isAmazonStore()) {
            // The completion listener does nothing, so startup does not wait for the ad SDK to
            // finish initializing.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // The ad volume is the value VolumeCurve.toScale returns for 50.
            MobileAds.setAppVolume(getDefaultVolume());

            new AppOpenManager(this);
        }

        ViewPump.Builder builder = ViewPump.builder();
        // Sets the default font file and the attribute used to read per-view font paths.
        CalligraphyConfig calligraphy = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Avalon.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        builder.addInterceptor(new CalligraphyInterceptor(calligraphy));
        ViewPump.init(builder.build());
        createNotificationChannel();
    }
}
