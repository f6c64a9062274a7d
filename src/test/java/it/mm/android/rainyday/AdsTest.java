/*
 * Drives the app's ads through user paths under Robolectric. It covers the consent dialog for a
 * German-locale user and the preferences it saves, and interstitials on a page change, a panel
 * close and a timer set, each lowering the music volume while on screen. It also covers the
 * app-open ad on return to the foreground, and load failures and retries when offline. Each test
 * starts the app through AppHost and sees full-screen ads as shown dialogs and loads as analytics
 * log lines.
 */
package it.mm.android.rainyday;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Music stream volume now, read to tell whether a full-screen ad has lowered it.
     */
    private static int volume() {
        return RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).getStreamVolume(STREAM_MUSIC);
    }

    @Test
    public void consentDialogAsksAnEeaUser() {
        // A German locale makes the app ask for consent at start.
        RuntimeEnvironment.setQualifiers("de-rDE");
        Application app = RuntimeEnvironment.getApplication();
        int[] answers = {R.id.btnYes, R.id.btnNo};
        String[] statuses = {"PERSONALIZED", "NON_PERSONALIZED"};
        for (int i = 0; i < answers.length; i++) {
            // Reset on each pass so the next start asks again.
            ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
            MainActivity activity = AppHost.start().get();
            View consent = AppHost.latestDialog().getWindow().getDecorView();
            consent.findViewById(R.id.label_privacy_policy).performClick();
            assertEquals("http://developer.example/privacy/privacy_policy_rainy_day.html",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            // Yes then No: the saved status and the personalized-ads flag follow the answer, and
            // the banner shows either way.
            consent.findViewById(answers[i]).performClick();
            AppHost.idle(1);
            assertTrue(AppHost.bannerShown(activity));
            assertEquals(statuses[i], app.getSharedPreferences("consent_stand_in", 0).getString("status", null));
            assertEquals(i == 0, RainApplication.preferences.isAdPersonalized());
        }
        // After the No answer, the dialog shown last is the message confirming it.
        TextView message = AppHost.latestDialog().findViewById(android.R.id.message);
        assertEquals(app.getText(R.string.btn_consent_no_msg), message.getText());
    }

    @Test
    public void interstitialShowsOnceOnEachTriggerWithTheVolumeMuted() {
        MainActivity activity = AppHost.start().get();
        assertTrue(AppHost.bannerShown(activity));
        // Volume 9 is the baseline: it reads 4 while an interstitial is on screen, and closing the
        // ad brings back 9.
        activity.getSystemService(AudioManager.class).setStreamVolume(STREAM_MUSIC, 9, 0);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Of five page changes only the fourth shows an interstitial; the others leave no ad to
        // close.
        for (int change = 1; change <= 5; change++) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            AppHost.idle(1);
            assertEquals(change == 4 ? 4 : 9, volume());
            assertEquals(change == 4, AppHost.closeAd());
            assertEquals(9, volume());
        }
        View panel = activity.findViewById(R.id.btnThunder);
        // Opening and closing the secondary panel shows an ad only on the second pass, the one
        // that also taps a thunder button inside it.
        for (int close = 1; close <= 3; close++) {
            panel.performClick();
            if (close == 2) {
                activity.findViewById(R.id.btnThunder1).performClick();
            }
            activity.findViewById(R.id.ivCloseSecondaryButtons).performClick();
            assertEquals(close == 2, AppHost.closeAd());
        }
        // Confirming a 30-minute timer shows an ad on the first pass only; the toolbar item is
        // tapped again after each confirmation.
        for (int timer = 1; timer <= 2; timer++) {
            AppHost.clickToolbar(activity, R.id.action_timer);
            ((TimePicker) AppHost.latestDialog().findViewById(R.id.timerPicker)).setCurrentMinute(30);
            AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(timer == 1, AppHost.closeAd());
            AppHost.clickToolbar(activity, R.id.action_timer);
        }
        // The stand-in never fails with code 3, which retries after a minute.
        new InterstitialLoadListener(activity, true).onAdFailedToLoad(new LoadAdError(3, "No fill."));
        // At 59 seconds the retry hasn't run; one more second and the load is logged.
        AppHost.idle(59);
        assertEquals(0, AppHost.logged("interstitial_loaded_after_1"));
        AppHost.idle(1);
        assertEquals(1, AppHost.logged("interstitial_loaded_after_1"));
    }

    @Test
    public void appOpenAdShowsOnTheNextStartIfFreshAndNotPremium() {
        // The app-open manager is picked out of the Application's registered lifecycle callbacks,
        // because the test must reach its private load time.
        ActivityController<MainActivity> controller = AppHost.start();
        Object manager = null;
        for (Object callback : (List<?>) ReflectionHelpers.getField(controller.get().getApplication(), "mActivityLifecycleCallbacks")) {
            manager = callback instanceof AppOpenManager ? callback : manager;
        }
        controller.get().getSystemService(AudioManager.class).setStreamVolume(STREAM_MUSIC, 9, 0);
        // Five returns to the foreground. Premium on the first suppresses the ad. On the second
        // the loaded ad is over four hours old and is dropped. The third and fifth show an ad.
        for (int start = 1; start <= 5; start++) {
            RainApplication.preferences.setPremium(start == 1);
            if (start == 2) {
                // The ad's age runs on the wall clock, which the test can't move.
                ReflectionHelpers.setField(manager, "loadTime", System.currentTimeMillis() - 4 * 3600000 - 1000);
            }
            // Stopping and then restarting the activity is the return to the foreground; a second
            // of idling after each step lets posted work run.
            controller.pause().stop();
            AppHost.idle(1);
            controller.restart().resume();
            AppHost.idle(1);
            // Each shown ad is dismissed, so the next start loads one and the one after shows it.
            boolean shown = start == 3 || start == 5;
            assertEquals(shown ? 4 : 9, volume());
            assertEquals(shown, AppHost.closeAd());
        }
        assertEquals(9, volume());
        controller.pause().stop();
        AppHost.idle(1);
    }

    @Test
    public void offlineLoadsFailAndTheInterstitialRetries30Times() {
        // With no active network every load fails with code 2, and each attempt is logged once.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppHost.start();
        assertEquals(1, AppHost.logged("Banner - code: 2"));
        String failure = "Interstitial (load) - code: 2";
        assertEquals(1, AppHost.logged(failure));
        // After 118 more seconds the failure count is still one; the next second brings the first
        // retry.
        AppHost.idle(118);
        assertEquals(1, AppHost.logged(failure));
        AppHost.idle(1);
        assertEquals(2, AppHost.logged(failure));
        // At about two minutes a retry, 80 more minutes would allow some 40 retries, yet there are
        // 31 failures in all: the first load and 30 retries.
        AppHost.idle(2 * 60 * 40);
        assertEquals(31, AppHost.logged(failure));
    }
}
