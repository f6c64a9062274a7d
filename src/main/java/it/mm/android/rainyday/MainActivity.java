/*
 * Runs the main screen of a rain-sounds player. A looping pager picks the rain sound, and the play
 * button, volume seek bars, sleep timer and pause menu item all drive a SoundsService reached
 * through the static soundsService reference, which is usable only after onServiceConnected sets
 * serviceBound. onCreate wires the views, billing, the favorites store, the pager, the listeners,
 * the service binding and two broadcast receivers. releaseResources undoes this once, guarded by
 * the released flag, and runs before each finish call and from onDestroy. Banner, interstitial and
 * rewarded ads follow the consent outcome, and rewarded videos unlock favorites or single sounds.
 */
package it.mm.android.rainyday;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import it.mm.android.rainyday.audio.SoundsService;
import it.mm.android.rainyday.billing.BillingManager;
import it.mm.android.rainyday.billing.PremiumManager;
import it.mm.android.rainyday.g.FavoritesStore;
import it.mm.android.rainyday.viewpager.InfinitePagerAdapter;
import it.mm.android.rainyday.viewpager.InfiniteViewPager;
import it.mm.android.rainyday.viewpager.SoundPagerAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Doubles as the drawer's item listener, so onNavigationItemSelected receives every drawer tap.
 * Several calls below are deprecated platform APIs, such as NetworkInfo and the three-argument
 * requestAudioFocus, and the suppression covers their warnings. The static fields belong to the
 * class rather than to one instance, so their values are kept when the activity is recreated after
 * a night-mode change.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Progress dialog shown while a rewarded video loads. It is dismissed when the load succeeds
     * or fails, and by releaseResources if it is still showing.
     */
    private static Dialog rewardLoadingDialog;
    /**
     * Wall-clock time in milliseconds when the user agreed to watch a video. onAdLoaded subtracts
     * it from the current time to choose a loading-time bucket for analytics.
     */
    private static long rewardRequestTime;
    /**
     * Reward kind set by showRewardProposal and read when the reward is earned: 1 unlocks the
     * sound in pendingRewardSound, 2 unlocks favorites, and any other value logs no reward.
     */
    private static int pendingRewardType;
    private static String pendingRewardSound;
    /**
     * Non-null exactly while a sleep countdown runs. onOptionsItemSelected checks it for null to
     * choose between opening the timer dialog and cancelling the running timer.
     */
    private static CountDownTimer sleepTimer;
    /**
     * Holds whichever options item was tapped last. When startTimer runs from the timer dialog,
     * this is the timer item, and its icon is switched to the "timer off" drawable.
     */
    private static MenuItem timerMenuItem;
    /**
     * True between onServiceConnected and either onServiceDisconnected or the unbind in
     * releaseResources. Every use of soundsService below is expected to check it first.
     */
    public static boolean serviceBound;
    public static SoundsService soundsService;
    /**
     * Created in onCreate only for non-Amazon installs, so it stays null on Amazon, and the
     * premium checks below test it for null before calling isPremium.
     */
    public static PremiumManager premiumChecker;
    private NoisyAudioReceiver noisyReceiver;
    private NotificationReceiver actionReceiver;
    private MenuItem pauseMenuItem;
    private ConsentInformation consentInfo;
    private AdView bannerAd;
    private RewardedAd rewardedAd;
    private int dialogStyle;
    private BillingManager billingManager;
    private SkuDetails premiumDetails;
    /**
     * Billing error text shown in the premium dialog. An empty string means there is no error to
     * show, and setBillingErrorMessage overwrites it after each SKU query.
     */
    private String premiumError = "";
    /**
     * Rain volume on the 0–100 seek bar scale. onCreate replaces the default of 50 with the stored
     * preference. It is updated when the user lifts a finger from the seek bar and saved in
     * releaseResources.
     */
    private int rainVolume = 50;
    /**
     * One-shot flags, one per interstitial trigger ("btn_close", "sounds", "timer"), so each
     * trigger shows at most one interstitial. releaseResources resets only the close flag.
     */
    private boolean closeInterstitialShown = false;
    private boolean soundsInterstitialShown = false;
    private boolean timerInterstitialShown = false;
    private boolean timerUseDuration;
    /**
     * Track which secondary control panel is open, thunder (primary controls) or music (secondary
     * controls). The open/close handlers keep at most one of the two true.
     */
    private boolean thunderOpen = false;
    private boolean musicOpen = false;
    /**
     * Set at the end of a successful releaseResources, so later calls from onDestroy or the finish
     * paths return immediately.
     */
    private boolean released = false;
    /**
     * Set while audio focus is lost for a short time. It makes playStopRain refuse to act until a
     * focus gain clears it.
     */
    private boolean transientFocusLost = false;
    /**
     * Music-stream volume index recorded by saveAndMuteVolume and written back by
     * restoreDeviceVolume.
     */
    int savedVolume;
    /**
     * Sound ids taken from RainResources.getRainSounds() for the selected page. previousSound
     * keeps the id that was playing, so a page change can tell the service which player to
     * replace.
     */
    private int currentSound;
    private int previousSound;
    /**
     * Counts page selections since creation. From the fourth selection on, onPageSelected asks for
     * the "sounds" interstitial, and releaseResources logs the total.
     */
    private int pageChangeCount = 0;
    private InfiniteViewPager soundPager;
    private TextView timerText;
    private TextView msgPowerSaving;
    private TextView msgAudioFocus;
    private ControlsManager playerButtons;
    private ImageView closeSecondaryButtons;
    private ImageView rainVolumeIcon;
    private ImageView deviceVolumeIcon;
    private ImageView thunderButton;
    private ImageView musicButton;
    private ImageView playButton;
    private View secondaryButtons;
    private View rainVolumeBackground;
    private SeekBar rainVolumeSeekBar;
    private TextView rainVolumeText;
    private SeekBar deviceVolumeSeekBar;
    private TextView deviceVolumeText;
    private AudioManager audioManager;

    /**
     * Created in onCreate and passed both to requestAudioFocus and to abandonAudioFocus. The same
     * instance must be used for both, so that abandoning releases the focus that was requested.
     */
    @SuppressWarnings("deprecation")
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private Dialog iconSoundsDialog;
    private Dialog soundsDialog;
    private Toast toast;
    private FrameLayout adContainer;
    private FavoritesStore favoritesStore;
    /**
     * showInterstitial shows the ad only when this field is non-null. releaseResources drops it.
     * interstitialCount is logged for free users on release.
     */
    InterstitialAd interstitialAd;
    int interstitialLoadFailures = 0;
    int interstitialCount = 0;
    /**
     * Receives the binder from bindService in onCreate and publishes the service through the
     * static soundsService and serviceBound fields. onServiceDisconnected clears only the flag, so
     * the stale reference stays but the serviceBound checks stop its use.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {

            // We've bound to LocalService, cast the IBinder and get LocalService instance
            SoundsService.LocalBinder binder = (SoundsService.LocalBinder) service;
            soundsService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
        }
    };
    /**
     * Runnable and handler that releaseResources removes, but only when both are set.
     */
    Handler timerHandler;
    Runnable handlerTask;
    /**
     * Whether the sound of the current page is playing. playStopRain flips it only after a start
     * or stop succeeds, and onPageSelected swaps players only while it is true.
     */
    boolean playing = false;
    /**
     * Cleared each time the settings dialog opens and set by its Close button. The dismiss
     * listener restores the old preferences when it is still false.
     */
    boolean settingsSaved = false;

    /**
     * Builds, once from onCreate, the reusable dialog that lists every rain sound with its preview
     * image. A tapped row's position goes straight to setCurrentItem, so the order of
     * rain_title_array and of the preview images must match the pager's page order.
     */
    private void buildIconSoundsDialog() {
        final String[] stringArray;
        stringArray = getResources().getStringArray(R.array.rain_title_array);

        // Thumbnails line up index for index with the titles in stringArray. PreviewAdapter
        // receives both arrays together with the night-mode flag for styling.
        final Integer[] thumbnails = RainResources.getPreviewImages();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
        builder.setIcon(R.drawable.ic_material_list_sounds);
        builder.setTitle(R.string.alert_select_title);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.list_sounds, null);

        builder.setView(dialogView);

        // create the circular image adapter
        PreviewAdapter adapter = new PreviewAdapter(this, stringArray, thumbnails, RainApplication.preferences.isNightMode());
        final ListView lv = dialogView.findViewById(R.id.list_sounds);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                RainApplication.analytics.logEvent("list_sounds", String.valueOf(position));
                soundPager.setCurrentItem(position);
                iconSoundsDialog.dismiss();
            }
        });

        iconSoundsDialog = builder.create();
    }

    /**
     * Text-only counterpart of buildIconSoundsDialog, opened from the drawer's rain sounds entry.
     * A tapped row's position again moves the pager to the page with the same index.
     */
    private void buildSoundsDialog() {
        final String[] stringArray = getResources().getStringArray(R.array.rain_title_array);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
        builder.setTitle(R.string.alert_select_title);
        builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.list_sounds, null);
        builder.setView(dialogView);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, stringArray);
        ListView lv = dialogView.findViewById(R.id.list_sounds);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                RainApplication.analytics.logEvent("list_sounds", String.valueOf(position));
                soundPager.setCurrentItem(position);
                soundsDialog.dismiss();
            }
        });

        soundsDialog = builder.create();
    }

    /**
     * Handles the two custom actions registered in onCreate, "pausePlayRainyDay" and
     * "stopRainyDay". Any exception is logged to analytics instead of being thrown back at the
     * broadcast dispatcher.
     */
    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if ("pausePlayRainyDay".equals(intent.getAction())) {

                    // Ignore the toggle when the service is not bound or nothing is playing,
                    // because there is no playback to pause or resume.
                    if (!serviceBound)
                        return;

                    if (soundsService.getPlayers().size() == 0)
                        return;

                    // The toggle sits inside this check, so playback changes only once
                    // onCreateOptionsMenu has stored the item, and the icon then always matches
                    // the new state.
                    if (pauseMenuItem != null) {
                        if (soundsService.isPaused()) {
                            soundsService.resumePlayback(true);
                            pauseMenuItem.setIcon(R.drawable.ic_menu_pause);

                        } else {
                            soundsService.pausePlayback(true);
                            pauseMenuItem.setIcon(R.drawable.ic_menu_play);
                        }
                    }

                }

                // Stopping from the notification releases everything first, because finish() alone
                // would leave the service bound and the receivers registered until onDestroy.
                if ("stopRainyDay".equals(intent.getAction())) {
                    releaseResources();
                    finish();
                }

            } catch (Exception e) {
                RainApplication.analytics.logEvent("errors", "NotificationReceiver => " + e.getMessage());
            }
        }

    }

    /**
     * Pauses playback when the system reports audio becoming noisy, for example when headphones
     * are unplugged. Exceptions are swallowed so a broadcast never crashes the activity.
     */
    private class NoisyAudioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {

                    RainApplication.analytics.logEvent("events", "cuffie_staccate");

                    if (!serviceBound)
                        return;

                    // Acts only when players exist and are not already paused. The pause is
                    // flagged as user-requested (true), and the menu icon switches to "play".
                    if (soundsService.getPlayers().size() > 0) {

                        if (!soundsService.isPaused()) {
                            soundsService.pausePlayback(true);
                            pauseMenuItem.setIcon(R.drawable.ic_menu_play);
                        }
                    }

                }

            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Asks for confirmation and then deletes every stored favorite. deleteAll returns how many
     * rows it removed: a non-zero count shows the "done" toast, and zero shows the "no sounds"
     * toast. A failure opens a message dialog instead.
     */
    private void showEraseFavoritesDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
        builder.setTitle(R.string.alert_erase_title);
        builder.setIcon(R.drawable.ic_material_warning);
        builder.setMessage(R.string.alert_erase_message);
        builder.setPositiveButton(R.string.alert_erase, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                try {
                    if (favoritesStore.deleteAll() != 0) {
                        // Cancelling the previous toast first keeps rapid actions from queueing
                        // several toasts one after another.
                        if (toast != null)
                            toast.cancel();

                        toast = Toast.makeText(MainActivity.this, R.string.toast_erase_done, Toast.LENGTH_SHORT);
                        toast.show();

                    } else {
                        if (toast != null)
                            toast.cancel();

                        toast = Toast.makeText(MainActivity.this, R.string.toast_erase_no_sounds, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } catch (Exception e) {
                    showMessageDialog(null, getText(R.string.error_erase_favorite_sounds).toString());
                }

            }

        });

        builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Shows a dialog of other relaxing apps, each row opening the store page for its package id.
     * The dialog is shown before the rows are looked up, and each row's listener calls
     * openAppStorePage with a fixed package id.
     */
    private void showRelaxingAppsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
        builder.setTitle(R.string.relaxing_apps_title);
        builder.setIcon(R.drawable.ic_material_download);
        builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.relaxing_apps, null);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();

        TextView btnRelaxRain = dialogView.findViewById(R.id.btnRelaxRain);
        TextView btnAmbience = dialogView.findViewById(R.id.btnAmbience);
        TextView btnWaterGong = dialogView.findViewById(R.id.btnWaterGong);
        TextView btnRelaxOcean = dialogView.findViewById(R.id.btnRelaxOcean);
        TextView btnRelaxNight = dialogView.findViewById(R.id.btnRelaxNight);
        TextView btnRelaxForest = dialogView.findViewById(R.id.btnRelaxForest);
        TextView btnRelaxCountry = dialogView.findViewById(R.id.btnRelaxCountry);
        TextView btnRelaxMountain = dialogView.findViewById(R.id.btnRelaxMountain);
        TextView btnWhiteNoise = dialogView.findViewById(R.id.btnWhiteNoise);

        btnRelaxRain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStorePage("it.mm.android.relaxrain");
            }
        });

        btnAmbience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStorePage("it.mm.android.ambience");
            }
        });

        btnWaterGong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStorePage("it.mm.android.relaxwater");
            }
        });

        btnRelaxOcean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStorePage("it.mm.android.relaxbeach");
            }
        });

        btnRelaxNight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStorePage("it.mm.android.relaxnight");
            }
        });

        btnRelaxForest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStorePage("it.mm.android.relaxforest");
            }
        });

        btnRelaxCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStorePage("it.mm.android.relaxcountryside");
            }
        });

        btnRelaxMountain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStorePage("it.mm.android.relaxmountain");
            }
        });

        btnWhiteNoise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStorePage("it.mm.android.relaxnoise");
            }
        });

    }

    /**
     * Opens the settings dialog. The switches and the spinner write preferences as soon as they
     * change, so the values read at the top are a snapshot: Close keeps the new values and applies
     * their side effects, while any other dismissal rolls the snapshot back.
     */
    private void showSettingsDialog() {

        settingsSaved = false;
        boolean adPersonalizationPreference = RainApplication.preferences.isAdPersonalized();
        final boolean nightModePreference = RainApplication.preferences.isNightMode();
        final boolean powerSavingPreference = RainApplication.preferences.isPowerSavingEnabled();
        final int fadeOutPreference = RainApplication.preferences.getFadeOut();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
        builder.setTitle(R.string.menu_settings);
        builder.setIcon(R.drawable.ic_material_settings);
        builder.setPositiveButton(R.string.alert_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                RainApplication.analytics.logEvent("anal_settings", "isAdPersonalized=" + RainApplication.preferences.isAdPersonalized());
                RainApplication.analytics.logEvent("anal_settings", "isNightMode=" + RainApplication.preferences.isNightMode());
                RainApplication.analytics.logEvent("anal_settings", "isPowerSavingEnabled=" + RainApplication.preferences.isPowerSavingEnabled());
                RainApplication.analytics.logEvent("anal_settings", "fadeOut=" + RainApplication.preferences.getFadeOut());
                // Must be set before the dialog is dismissed, because the dismiss listener checks
                // it and would otherwise restore the old values.
                settingsSaved = true;

                // Pushes the consent status only when the personalization choice changed and
                // initConsent has created consentInfo.
                if (RainApplication.preferences.isAdPersonalized() != adPersonalizationPreference && consentInfo != null) {
                    consentInfo.setConsentStatus(RainApplication.preferences.isAdPersonalized() ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
                }

                // When power saving is toggled, playback is stopped through playStopRain using the
                // stored play button, the thunder and music controls are reset and their panels
                // closed, and both buttons return to the inactive style.
                if (RainApplication.preferences.isPowerSavingEnabled() != powerSavingPreference) {

                    if (playing)
                        playStopRain(playButton);

                    playerButtons.resetActiveControls();
                    closeButtons(null);

                    playerButtons.setInactiveStyle(thunderButton, null, null);
                    playerButtons.setInactiveStyle(musicButton, null, null);
                }

                // Read before the dialog is cancelled. A change of theme triggers recreate, whose
                // onCreate reads the night-mode preference again to pick the theme and dialog
                // style.
                boolean isNightMode = RainApplication.preferences.isNightMode();
                dialog.cancel();

                if(isNightMode != nightModePreference)
                    MainActivity.super.recreate();
            }

        });

        builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_settings, null);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Fires on Close, Cancel, back and outside touches alike. settingsSaved decides whether
        // the snapshot taken at the top is written back.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if(!settingsSaved) {
                    RainApplication.preferences.setAdPersonalized(adPersonalizationPreference);
                    RainApplication.preferences.setNightMode(nightModePreference);
                    RainApplication.preferences.setPowerSavingEnabled(powerSavingPreference);
                    RainApplication.preferences.setFadeOut(fadeOutPreference);
                }
            }
        });

        SwitchCompat switchAdPersonalization = dialogView.findViewById(R.id.switch_ad_personalization);

        // The ad-personalization switch is shown only to EEA users on non-Amazon installs who are
        // not premium. For everyone else it is hidden, and its preference cannot be changed here.
        if (RainApplication.preferences.isEuropeanUser() && !RainApplication.purchases.isAmazonStore() && (premiumChecker == null || !premiumChecker.isPremium())) {

            switchAdPersonalization.setChecked(RainApplication.preferences.isAdPersonalized());
            switchAdPersonalization.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    RainApplication.preferences.setAdPersonalized(isChecked);
                }
            });

        } else {
            switchAdPersonalization.setVisibility(View.GONE);
        }

        SwitchCompat switchNightMode = dialogView.findViewById(R.id.switch_night_mode);
        switchNightMode.setChecked(RainApplication.preferences.isNightMode());
        switchNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RainApplication.preferences.setNightMode(isChecked);
            }
        });

        SwitchCompat switchPowerSaving = dialogView.findViewById(R.id.switch_power_saving);
        switchPowerSaving.setChecked(RainApplication.preferences.isPowerSavingEnabled());
        switchPowerSaving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RainApplication.preferences.setPowerSavingEnabled(isChecked);

                // Turning power saving on clears the "message closed" flag, so the power-saving
                // notice shows again on the next play.
                if (isChecked) {
                    RainApplication.preferences.setPowerSavingMessageClosed(false);
                }
            }
        });

        // Each entry is a number of seconds followed by one character, and the lookup below builds
        // labels such as "30s". The last character is stripped and the rest is multiplied by 1000,
        // so "30s" becomes 30 and then 30000 ms.
        final String[] values = getResources().getStringArray(R.array.settings_fade_out_values);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinnerFadeOut = dialogView.findViewById(R.id.spinner_fade_out);
        spinnerFadeOut.setAdapter(adapter);
        spinnerFadeOut.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String option = parent.getItemAtPosition(position).toString();
                int value = Integer.parseInt(option.substring(0, option.length() - 1));
                value = value * 1000;

                // onItemSelected also fires for the initial setSelection below. The equality check
                // skips writing a value that is already stored.
                if (value != RainApplication.preferences.getFadeOut())
                    RainApplication.preferences.setFadeOut(value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Maps the stored milliseconds back to a label, so 30000 becomes "30s", and preselects
        // that entry in the spinner.
        int currentSeconds = RainApplication.preferences.getFadeOut() / 1000;
        spinnerFadeOut.setSelection(adapter.getPosition(currentSeconds + "s"));
    }

    /**
     * Opens a store page for the given package id: an Amazon web link with FLAG_ACTIVITY_NEW_TASK
     * on Amazon installs, otherwise a market: URI. If no activity can handle the intent, a toast
     * reports that no app store was found.
     */
    private void openAppStorePage(String appUrl) {

        RainApplication.analytics.logEvent("download", appUrl);

        try {
            Intent intent;

            if (RainApplication.purchases.isAmazonStore()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + appUrl));
            }

            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_app_store_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Computes the width of an anchored adaptive banner in density-independent pixels, as physical
     * width divided by density. For example, 1080 px at density 2.625 gives 411 dp, and the SDK
     * returns the matching banner size for the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 when the lookup finds
     * no resource. onCreate uses the result as a top margin on the drawer header.
     */
    private int getStatusBarHeight() {
        int statusHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }

        return statusHeight;
    }

    /**
     * Same store-page logic as openAppStorePage, applied to this app's own package so the user can
     * rate it. If no handler exists, the store-not-found toast replaces any toast already showing.
     */
    private void openRatingPage() {

        try {
            Intent intent;

            if (RainApplication.purchases.isAmazonStore()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            }

            startActivity(intent);

        } catch (ActivityNotFoundException e) {

            if (toast != null) {
                toast.cancel();
            }

            toast = Toast.makeText(this, R.string.error_app_store_not_found, Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Splits milliseconds into hours, minutes and seconds for display as HH:MM:SS. For example,
     * 5,025,000 ms gives 1 hour, 83 % 60 = 23 minutes and 5025 % 60 = 45 seconds, shown as
     * "01:23:45".
     */
    private static void updateTimerText(TextView view, long milliseconds) {
        int hours = (int) ((milliseconds / (1000 * 60 * 60)) % 24);
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        int seconds = (int) (milliseconds / 1000) % 60;

        String timeRemaining = MainActivity.formatTwoDigits(hours) + ":" + MainActivity.formatTwoDigits(minutes) + ":" + MainActivity.formatTwoDigits(seconds);
        view.setText(timeRemaining);

    }

    /**
     * The "00" pattern pads single digits, so 7 becomes "07", while values of two digits or more
     * pass through unchanged.
     */
    private static String formatTwoDigits(int num) {
        DecimalFormat format = new DecimalFormat("00");
        return format.format(num);
    }

    /**
     * Returns true only when an active network exists and reports itself connected. A missing
     * manager, no active network or any exception all give false, and onCreate uses the answer
     * only to log online or offline.
     */
    private boolean isNetworkConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

            if (activeNetwork == null)
                return false;
            else
                return activeNetwork.isConnected();

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Lists the titles of stored favorites as plain text. An empty store hides the list and shows
     * a "no favorites" message. A tapped title is mapped back to its page by its first index in
     * the full title array, so titles need to be unique.
     */
    private void showFavoritesDialog() {

        List<String> list = favoritesStore.getFavoriteTitles();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
        builder.setTitle(R.string.alert_select_title);
        builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.list_sounds, null);
        builder.setView(dialogView);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item, list);
        final ListView lv = dialogView.findViewById(R.id.list_sounds);

        lv.setAdapter(adapter);
        TextView message = dialogView.findViewById(R.id.list_message);

        if (list.size() == 0) {
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.alert_select_no_title);
            lv.setVisibility(View.GONE);
        }

        // show() returns the created dialog. It is captured here so the row click listener,
        // attached afterwards, can dismiss it.
        final Dialog favoritesDialog = builder.show();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                final String item = (String) parent.getItemAtPosition(position);
                String[] stringArray = getResources().getStringArray(R.array.rain_title_array);
                int soundPosition = Arrays.asList(stringArray).indexOf(item);

                RainApplication.analytics.logEvent("list_favorite_sounds", String.valueOf(soundPosition));
                soundPager.setCurrentItem(soundPosition);
                favoritesDialog.dismiss();
            }
        });
    }

    /**
     * Requests an interstitial. Without personalization, the AdMob "npa" extra set to "1" asks the
     * network for non-personalized ads. The result goes to InterstitialLoadListener together with
     * the same personalization flag.
     */
    final void loadInterstitialAd(boolean servePersonalizedAds) {

        AdRequest adRequest;

        if(servePersonalizedAds){
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialLoadListener(this, servePersonalizedAds));
    }

    /**
     * Asks billing for the premium in-app product's details. The callback arrives asynchronously,
     * stores the matching SkuDetails in premiumDetails for the premium dialog's price and purchase
     * flow, and logs non-OK responses. It does nothing once the activity is finishing.
     */
    private void queryPremiumSku() {

        if (isFinishing())
            return;

        final String[] itemList = {"it.mm.android.rainyday.premium"};
        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {

                // Runs before the branch on the response code, so a later OK response resets
                // premiumError to empty and clears an earlier error message.
                setBillingErrorMessage(result.getResponseCode());

                // Check the responseCode & skuDetailsList to execute further operation
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    RainApplication.analytics.logEvent("billing_v3", "query_sku_error: " + result.getResponseCode());

                } else {

                    // Only the entry whose SKU matches the premium id is kept. An empty or null
                    // list leaves premiumDetails unchanged.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {

                        for (SkuDetails sku : skuDetailsList) {

                            if ("it.mm.android.rainyday.premium".equals(sku.getSku()))
                                premiumDetails = sku;

                        }
                    }

                }
            }
        };

        billingManager.querySkuDetails(BillingClient.SkuType.INAPP, Arrays.asList(itemList), skuDetailsResponseListener);

    }

    /**
     * Tears down everything onCreate set up and saves the volumes. The released flag is set only
     * at the end of the try block, so if a step throws, a later call starts again from the top.
     * Exceptions are logged rather than thrown.
     */
    private void releaseResources() {
        if (released) {
            return;
        }

        try {

            RainApplication.analytics.logEvent("number_pages", String.valueOf(pageChangeCount));
            if (!RainApplication.preferences.isPremium() && !RainApplication.purchases.isAmazonStore()) {
                RainApplication.analytics.logEvent("number_interstitial", "free_" + interstitialCount);
            }

            // Volumes are saved first, while playerButtons is still in place.
            RainApplication.preferences.setRainVolume(rainVolume);
            RainApplication.preferences.setThunderVolume(playerButtons.getPrimaryVolume());
            RainApplication.preferences.setMusicVolume(playerButtons.getSecondaryVolume());

            // Removes the pending timer runnable only when both the handler and the task exist.
            if (timerHandler != null && handlerTask != null)
                timerHandler.removeCallbacks(handlerTask);

            if (rewardLoadingDialog != null && rewardLoadingDialog.isShowing())
                rewardLoadingDialog.dismiss();

            // Focus is given up here, also while playback is paused.
            if (audioManager != null)
                audioManager.abandonAudioFocus(audioFocusListener);

            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, and the empty catch absorbs that.
                unregisterReceiver(noisyReceiver);
                unregisterReceiver(actionReceiver);

            } catch (Exception ignored) {

            }

            if (billingManager != null)
                billingManager.disconnect();

            // The store is closed and the field cleared, so nothing later in this activity uses a
            // closed store.
            if (favoritesStore != null) {
                favoritesStore.close();
                favoritesStore = null;
            }

            // Cancels a running countdown so its onFinish cannot call releaseResources and finish
            // later. Clearing the static field matters because a new instance would read it.
            if (sleepTimer != null) {
                sleepTimer.cancel();
                sleepTimer = null;
            }

            // Unbinds only while bound, and resets the flag right away, so the
            // NotificationReceiver, the noisy-audio receiver and the focus listener stop touching
            // the service.
            if (serviceBound) {

                unbindService(serviceConnection);
                serviceBound = false;
            }

            if (bannerAd != null) {

                bannerAd.destroy();
                bannerAd = null;
            }

            // Drops a loaded interstitial that was never shown and logs that it was discarded on
            // release.
            if (interstitialAd != null) {

                RainApplication.analytics.logEvent("interstitial", "canceled_upon_release");
                interstitialAd = null;
            }

            closeInterstitialShown = false;
            released = true;

        } catch (Exception e) {
            RainApplication.analytics.logEvent("errors", "releaseResources: " + e.getMessage());
        }

    }

    /**
     * Replaces the banner in adContainer with a new AdView. It is called once per consent outcome,
     * from initConsent or the consent dialog.
     */
    private void loadBannerAd(boolean servePersonalizedAds) {

        // Destroys any previous banner first, so repeated consent outcomes leave a single AdView
        // in the container. The container is also emptied before the new view is added.
        releaseBannerAd();
        adContainer = findViewById(R.id.adContainerView);
        adContainer.removeAllViews();

        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.addView(bannerAd);

        AdRequest adRequest;

        // Same personalization rule as the interstitial: non-personalized requests carry the "npa"
        // extra set to "1" for AdMob.
        if(servePersonalizedAds){
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // The adaptive size is set before loadAd, because an AdView needs its size before it can
        // load. Load failures are only logged, so the container stays visible even without an ad.
        AdSize adSize = getAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                RainApplication.analytics.logEvent("errors_admob", "Banner - code: " + loadAdError.getCode() + " - " + loadAdError.getMessage());
            }
        });

        bannerAd.loadAd(adRequest);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a consent dialog that cannot be cancelled, so the user must choose. Yes or No records
     * the consent status and the preference, then loads the banner and the interstitial with the
     * matching personalization. No also shows an explanation. The privacy label opens a browser,
     * and a failure there shows a toast.
     */
    private void showConsentDialog() {

        if (isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
        builder.setTitle(R.string.label_gdpr_title);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.consent, null);

        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        TextView labelPrivacyPolicy = dialogView.findViewById(R.id.label_privacy_policy);
        labelPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RainApplication.analytics.logEvent("gdpr_dialog", "privacy");

                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://developer.example/privacy/privacy_policy_rainy_day.html"));
                    startActivity(intent);

                } catch (Exception e) {

                    RainApplication.analytics.logEvent("gdpr_dialog", "error: " + e.getMessage());

                    if (toast != null) {
                        toast.cancel();
                    }

                    toast = Toast.makeText(MainActivity.this, R.string.error_label_privacy_policy, Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        });

        Button yesButton = dialogView.findViewById(R.id.btnYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RainApplication.analytics.logEvent("gdpr_dialog", "yes");

                consentInfo.setConsentStatus(ConsentStatus.PERSONALIZED);
                RainApplication.preferences.setAdPersonalized(true);
                loadBannerAd(true);
                loadInterstitialAd(true);

                dialog.dismiss();
            }
        });

        TextView noButton = dialogView.findViewById(R.id.btnNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RainApplication.analytics.logEvent("gdpr_dialog", "no");

                consentInfo.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                RainApplication.preferences.setAdPersonalized(false);
                loadBannerAd(false);
                loadInterstitialAd(false);

                dialog.dismiss();
                showMessageDialog(null, getText(R.string.btn_consent_no_msg).toString());

            }
        });

        dialog.show();
    }

    /**
     * Static entry point that takes the activity explicitly, which is why it derives the dialog
     * style from the night-mode preference instead of the instance field. Types 1 and 2 record the
     * pending reward and offer a video. Any other type shows the title with a Close button only.
     */
    public static void showRewardProposal(final MainActivity activity, String title, int type, String soundId) {

        boolean isNightMode = RainApplication.preferences.isNightMode();
        final int dialogStyle = isNightMode ? R.style.CustomAlertDialogNightMode : R.style.CustomAlertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, dialogStyle);

        if(type == 1 || type == 2) {

            pendingRewardType = type;
            pendingRewardSound = soundId;

            builder.setMessage(title + activity.getText(R.string.label_reward));
            builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    RainApplication.analytics.logEvent("rewarded_video_proposal", "cancel");
                    dialog.cancel();
                }
            });

            builder.setPositiveButton(R.string.label_watch_video, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The request time is stamped here so onAdLoaded can measure loading time. The
                    // cancelable progress dialog stays up until the load callback dismisses it.
                    rewardRequestTime = System.currentTimeMillis();
                    RainApplication.analytics.logEvent("rewarded_video_proposal", "watch");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, dialogStyle);
                    builder.setTitle(R.string.label_reward_loading);
                    ProgressBar progressBar = new ProgressBar(activity);
                    progressBar.setPadding(50, 50, 50, 50);
                    builder.setView(progressBar);

                    rewardLoadingDialog = builder.create();
                    rewardLoadingDialog.setCancelable(true);
                    rewardLoadingDialog.show();

                    activity.loadRewardedAd(RainApplication.preferences.isAdPersonalized());
                }
            });

        } else {
            builder.setMessage(title);
            builder.setPositiveButton(R.string.alert_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        builder.show();
    }

    /**
     * Starts the sleep countdown with one tick per second, updating the on-screen text each
     * second. Once the remaining time falls to the fade-out length, the service's own fade timer
     * starts once. At zero the activity releases everything and finishes. Asking for the "timer"
     * interstitial comes last.
     */
    private void startTimer(int milliseconds) {

        timerText.setVisibility(View.VISIBLE);
        timerMenuItem.setIcon(R.drawable.ic_menu_timer_off);

        updateTimerText(timerText, milliseconds);

        sleepTimer = new CountDownTimer(milliseconds, 1000) {

            public void onTick(long millisUntilFinished) {

                // Example: with a 30000 ms fade-out and a 10-minute timer, the first tick at or
                // under 30000 ms starts the service fade. The isTimerRunning check keeps later
                // ticks from starting it again.
                if (millisUntilFinished <= RainApplication.preferences.getFadeOut() && !soundsService.isTimerRunning())
                    soundsService.startTimer(RainApplication.preferences.getFadeOut());

                updateTimerText(timerText, millisUntilFinished);
            }

            public void onFinish() {
                releaseResources();
                finish();
            }

        };

        sleepTimer.start();

        showInterstitial("timer");

    }

    /**
     * Converts the picker's hours and minutes into a countdown length and stores the chosen mode
     * and minutes as preferences. A 00:00 selection does nothing. In duration mode, 1 h 30 min
     * gives 5,400,000 ms and stores 90 minutes.
     */
    private void applyTimer(boolean useDuration, int hours, int minutes) {

        if (hours != 0 || minutes != 0) {

            int milliSeconds;
            int minutesPreference;

            if (useDuration) {

                milliSeconds = 0;

                if (hours > 0)
                    milliSeconds += (hours * 60 * 60 * 1000);

                milliSeconds += (minutes * 60 * 1000);

                minutesPreference = milliSeconds / 1000;
                minutesPreference = minutesPreference / 60;

                RainApplication.preferences.setTimerMinutes(minutesPreference);
                RainApplication.analytics.logEvent("timer", "duration");

            } else {

                // Stop-time mode: the target is today's hour and minute, moved to tomorrow if it
                // has already passed. At 23:10, choosing 07:00 targets the next morning, which is
                // 28,200,000 ms away, and stores minute-of-day 420. At most one day away, so the
                // value fits in an int.
                Calendar currentTime = Calendar.getInstance();
                Calendar stopTime = Calendar.getInstance();

                stopTime.set(Calendar.HOUR_OF_DAY, hours);
                stopTime.set(Calendar.MINUTE, minutes);
                stopTime.set(Calendar.SECOND, 0);
                stopTime.set(Calendar.MILLISECOND, 0);

                if (stopTime.before(currentTime)) {
                    stopTime.add(Calendar.DAY_OF_MONTH, 1);
                }

                milliSeconds = (int) (stopTime.getTimeInMillis() - currentTime.getTimeInMillis());
                minutesPreference = (stopTime.get(Calendar.HOUR_OF_DAY) * 60) + stopTime.get(Calendar.MINUTE);

                RainApplication.preferences.setTimerMinutes(minutesPreference);
                RainApplication.analytics.logEvent("timer", "stop_time");

            }

            RainApplication.preferences.setTimerDuration(useDuration);

            startTimer(milliSeconds);
        }

    }

    /**
     * Moves the device-volume seek bar one step for a volume key. The move is allowed at the top
     * only downward, at zero only upward, and anywhere in between. With max 15, "up" at 15 stays
     * at 15, while "down" gives 14. setProgress then triggers the bar's listener, which sets the
     * stream volume.
     */
    private void adjustDeviceVolume(int direction) {

        int max = deviceVolumeSeekBar.getMax();
        int progress = deviceVolumeSeekBar.getProgress();

        if ((progress == max && direction < 0) || (progress == 0 && direction > 0)
                || (progress != max && progress != 0)) {
            progress += direction;
        }

        deviceVolumeSeekBar.setMax(max);
        deviceVolumeSeekBar.setProgress(progress);
        deviceVolumeText.setText(String.valueOf(progress));
    }

    public void showPremiumMenuItem() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem premiumMenuItem = navigationView.getMenu().findItem(R.id.nav_premium);
        premiumMenuItem.setVisible(true);
    }

    public boolean isTransientFocusLost() {
        return transientFocusLost;
    }

    /**
     * Wraps the base context with ViewPump so views inflated by this activity go through
     * ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = ViewPumpContextWrapper.wrap(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Closes whichever control panel is open and restores the inactive style when its controls are
     * not active. It takes a View so it can serve as a click handler, and showSettingsDialog calls
     * it with null. The close interstitial is requested only when any thunder or music control is
     * active.
     */
    public void closeButtons(View view) {

        if (thunderOpen) {

            if (playerButtons.isSecondaryActive() || playerButtons.isPrimaryActive()) {
                showInterstitial("btn_close");
            }

            closeSecondaryButtons.setVisibility(View.GONE);
            playerButtons.hidePrimaryControls();
            secondaryButtons.setVisibility(View.GONE);
            thunderOpen = !thunderOpen;

            if (!playerButtons.isPrimaryActive())
                playerButtons.setInactiveStyle(thunderButton, null, null);
        }

        if (musicOpen) {

            if (playerButtons.isSecondaryActive() || playerButtons.isPrimaryActive()) {
                showInterstitial("btn_close");
            }

            closeSecondaryButtons.setVisibility(View.GONE);
            playerButtons.hideSecondaryControls();
            secondaryButtons.setVisibility(View.GONE);
            musicOpen = !musicOpen;

            if (!playerButtons.isSecondaryActive())
                playerButtons.setInactiveStyle(musicButton, null, null);
        }

    }

    public void closeMessageAudiofocus(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Hides the power-saving notice and remembers that it was closed, so playStopRain does not
     * show it again until power saving is re-enabled.
     */
    public void closeMessagePowerSaving(View view) {
        view.setVisibility(View.GONE);
        RainApplication.preferences.setPowerSavingMessageClosed(true);
    }

    /**
     * Handles drawer taps. Each branch logs its own analytics event, and the drawer is closed
     * afterwards in every case. Favorites and favorites deletion are open to premium users, users
     * with an active favorites reward and Amazon installs; everyone else is offered a type 2
     * rewarded video.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation item selection
        int id = item.getItemId();

        if (id == R.id.nav_rain_sounds) {

            RainApplication.analytics.logEvent("left_menu", "list_sounds");
            if (soundsDialog != null)
                soundsDialog.show();

        } else if (id == R.id.nav_favorite_rain_sounds) {

            RainApplication.analytics.logEvent("left_menu", "list_favorite_sounds");

            if ((premiumChecker != null && premiumChecker.isPremium()) || RainApplication.preferences.isFavoritesRewardActive() || RainApplication.purchases.isAmazonStore()) {
                showFavoritesDialog();

            } else {
                MainActivity.showRewardProposal(this, getText(R.string.label_premium).toString(), 2, null);
            }

        } else if (id == R.id.nav_premium) {

            RainApplication.analytics.logEvent("left_menu", "premium");

            AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
            builder.setTitle(R.string.alert_upgrade_title);
            builder.setIcon(R.drawable.ic_material_premium);

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.premium, null);
            builder.setView(dialogView);

            TextView tvPrice = dialogView.findViewById(R.id.price);
            tvPrice.setTypeface(null, Typeface.BOLD);

            String price;

            // Shows "-" when the product details have not arrived or carry an empty price.
            if (premiumDetails == null || premiumDetails.getPrice().isEmpty()) {
                price = "-";
            } else {
                price = premiumDetails.getPrice();
            }

            tvPrice.setText(price);

            // A non-empty premiumError from the last SKU query is shown under the price.
            if (!premiumError.equals("")) {
                TextView tvError = dialogView.findViewById(R.id.errorMessage);
                tvError.setText(premiumError);
                tvError.setVisibility(View.VISIBLE);
            }

            builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    RainApplication.analytics.logEvent("billing_v3", "premium_cancel");
                    dialog.cancel();
                }
            });

            builder.setPositiveButton(R.string.alert_upgrade, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Purchase starts only when the product details are loaded and billing exists
                    // with a last response code above -1. Negative billing codes, such as a
                    // disconnected service, show "upgrade not available" instead.
                    if (premiumDetails == null || (billingManager == null || billingManager.getLastResponseCode() <= -1)) {

                        RainApplication.analytics.logEvent("billing_v3", "premium_upgrade_error");
                        showMessageDialog(null, getText(R.string.label_upgrade_not_available).toString());

                    } else {
                        RainApplication.analytics.logEvent("billing_v3", "premium_upgrade");
                        billingManager.launchPurchaseFlow(premiumDetails);
                    }

                }
            });

            builder.show();

        } else if (id == R.id.nav_rating) {

            RainApplication.analytics.logEvent("left_menu", "rating");
            openRatingPage();

        } else if (id == R.id.nav_sharing) {

            RainApplication.analytics.logEvent("left_menu", "sharing");

            String shareBodyText = getString(R.string.label_share_text);

            if (RainApplication.purchases.isAmazonStore()) {
                shareBodyText = shareBodyText + " http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName();
            } else {
                shareBodyText = shareBodyText + " https://play.google.com/store/apps/details?id=" + getPackageName();
            }

            ShareCompat.IntentBuilder.from(this)
                    .setType("text/plain")
                    .setChooserTitle(R.string.label_menu_share)
                    .setText(shareBodyText)
                    .startChooser();

        } else if (id == R.id.nav_other_apps) {

            RainApplication.analytics.logEvent("left_menu", "other_apps");

            try {

                Intent myAppsIntent;

                if (RainApplication.purchases.isAmazonStore()) {
                    myAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName() + "&showAll=1"));
                    myAppsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    myAppsIntent = new Intent(Intent.ACTION_VIEW);
                    myAppsIntent.setData(Uri.parse("market://search?q=pub:exampledeveloper"));
                }

                startActivity(myAppsIntent);

            } catch (ActivityNotFoundException e) {

                if (toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(this, R.string.error_app_store_not_found, Toast.LENGTH_SHORT);
                toast.show();
            }

        } else if (id == R.id.nav_contact) {

            RainApplication.analytics.logEvent("left_menu", "contact");

            AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
            builder.setIcon(R.drawable.ic_material_mail);
            builder.setTitle(R.string.alert_mail_title);
            builder.setMessage(R.string.alert_mail_message);

            builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.setPositiveButton(R.string.alert_send, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    final PackageManager pm = getPackageManager();
                    String versionName = "Not available";

                    try {
                        // The version name falls back to "Not available" when the package lookup
                        // fails.
                        versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException exception) {
                    }

                    // The mail body carries device and app diagnostics, including the power-saving
                    // setting. The subject is tagged for Amazon or premium users.
                    String body = "*** DO NOT REMOVE ***"
                            + "\nAndroid Version: " + android.os.Build.VERSION.RELEASE
                            + "\nAPI Level: " + android.os.Build.VERSION.SDK_INT
                            + "\nCPU Architecture: " + System.getProperty("os.arch")
                            + "\nDevice: " + android.os.Build.MODEL + " " + android.os.Build.PRODUCT
                            + "\nApp Version: " + versionName
                            + "\nPower Saving: " + RainApplication.preferences.isPowerSavingEnabled()
                            + "\n\n";

                    String subject = getText(R.string.label_object_mail).toString();

                    if (RainApplication.purchases.isAmazonStore()) {
                        subject += " - Amazon version";
                    } else if (premiumChecker != null && premiumChecker.isPremium()) {
                        subject += " - Premium version";
                    }

                    Intent intent = ShareCompat.IntentBuilder.from(MainActivity.this)
                            .setType("text/plain")
                            .setChooserTitle(R.string.label_menu_send)
                            .setEmailTo(new String[]{"support@developer.example"})
                            .setSubject(subject)
                            .setText(body)
                            .createChooserIntent();

                    // Starts the chooser only when some app can handle it. Otherwise a toast says
                    // no mail client exists.
                    if (intent.resolveActivity(pm) != null) {
                        startActivity(intent);
                    } else {

                        if (toast != null)
                            toast.cancel();

                        toast = Toast.makeText(MainActivity.this, R.string.error_no_client_email, Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
            });

            builder.show();

        } else if (id == R.id.nav_info) {

            RainApplication.analytics.logEvent("left_menu", "attributions");

            AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
            builder.setTitle(R.string.menu_info);
            builder.setIcon(R.drawable.ic_material_cc);

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.attributions, null);

            builder.setView(dialogView);
            builder.setPositiveButton(R.string.alert_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();

        } else if (id == R.id.nav_settings) {

            RainApplication.analytics.logEvent("left_menu", "settings");
            showSettingsDialog();

        } else if (id == R.id.nav_delete_favorites) {

            RainApplication.analytics.logEvent("left_menu", "delete_favorites");
            if ((premiumChecker != null && premiumChecker.isPremium()) || RainApplication.preferences.isFavoritesRewardActive() || RainApplication.purchases.isAmazonStore()) {
                showEraseFavoritesDialog();
                
            } else {
                MainActivity.showRewardProposal(this, getText(R.string.label_premium).toString(), 2, null);
            }

        } else {
            RainApplication.analytics.logEvent("left_menu", "not_identified");
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * Records the current music-stream volume and then sets the stream to index 4 without showing
     * system UI (flags 0). restoreDeviceVolume writes the recorded value back.
     */
    protected void saveAndMuteVolume(Context context) {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        AudioManager am = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        }
    }

    public void refreshPremiumStatus() {
        queryPremiumSku();
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    /**
     * Destroys the banner and hides its container. It does nothing when no banner exists.
     */
    public void releaseBannerAd() {
        if (bannerAd != null) {
            adContainer = findViewById(R.id.adContainerView);
            bannerAd.destroy();
            bannerAd = null;
            adContainer.setVisibility(View.GONE);
        }
    }

    public void hidePremiumMenuItem() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem premiumMenuItem = navigationView.getMenu().findItem(R.id.nav_premium);
        premiumMenuItem.setVisible(false);
    }

    /**
     * Requests long-lived music-stream focus with the shared listener and reports true only when
     * the request is granted.
     */
    public boolean requestAudioFocus() {
        int focusResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Asks the consent SDK for the current status. Users in or possibly in the EEA get
     * personalized or non-personalized ads according to their stored choice, or the consent dialog
     * when the status is unknown. Users outside the EEA, and any lookup failure, get personalized
     * ads and are marked non-European, which hides the settings switch.
     */
    public void initConsent() {
        consentInfo = ConsentInformation.getInstance(this);
        String[] publisherIds = {"YOUR_PUBLISHER_ID"};

        consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                if (consentInfo.isRequestLocationInEeaOrUnknown()) {

                    RainApplication.preferences.setEuropeanUser(true);

                    switch (consentStatus) {

                        case PERSONALIZED:
                            RainApplication.analytics.logEvent("gdpr", "europe_yes_consent_yes");
                            loadBannerAd(true);
                            loadInterstitialAd(true);
                            RainApplication.preferences.setAdPersonalized(true);
                            break;

                        case NON_PERSONALIZED:
                            RainApplication.analytics.logEvent("gdpr", "europe_yes_consent_no");
                            loadBannerAd(false);
                            loadInterstitialAd(false);
                            RainApplication.preferences.setAdPersonalized(false);
                            break;

                        case UNKNOWN:
                            RainApplication.analytics.logEvent("gdpr", "europe_yes_consent_unknown");
                            showConsentDialog();
                            break;

                    }

                } else {
                    RainApplication.analytics.logEvent("gdpr", "europe_no");
                    loadBannerAd(true);
                    loadInterstitialAd(true);
                    RainApplication.preferences.setAdPersonalized(true);
                    RainApplication.preferences.setEuropeanUser(false);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                RainApplication.analytics.logEvent("gdpr", "error: " + errorDescription);
                loadBannerAd(true);
                loadInterstitialAd(true);
                RainApplication.preferences.setAdPersonalized(true);
                RainApplication.preferences.setEuropeanUser(false);
            }
        });
    }

    /**
     * Shows favorites with their preview images. The gate below skips the reward offer when
     * premiumChecker is null, as on Amazon installs. The i-th title is paired with the image of
     * the i-th id, which relies on both store queries returning rows in the same order.
     */
    public void listPreviewFavoriteSounds(View view) {

        RainApplication.analytics.logEvent("buttons", "btnListPreviewFavoriteSounds");

        // Show favorite sounds only to premium users
        if ((premiumChecker != null && !premiumChecker.isPremium()) && !RainApplication.preferences.isFavoritesRewardActive() && !RainApplication.purchases.isAmazonStore()) {
            MainActivity.showRewardProposal(this, getText(R.string.label_premium).toString(), 2, null);
            return;
        }

        List<String> list = favoritesStore.getFavoriteTitles();
        List<Integer> ids = favoritesStore.getFavoriteIds();
        final Integer[] previewImages = RainResources.getPreviewImages();
        List<Integer> imagesList = new ArrayList<>();

        // Each stored favorite id is used directly as an index into the preview images, so ids
        // must be page indexes within that array.
        for (int soundId : ids) {
            imagesList.add(previewImages[soundId]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
        builder.setIcon(R.drawable.ic_nav_favorite_rain_sounds);
        builder.setTitle(R.string.alert_select_favorite_title);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.list_sounds, null);
        builder.setView(dialogView);

        PreviewAdapter adapter = new PreviewAdapter(
                this,
                list.toArray(new String[list.size()]),
                imagesList.toArray(new Integer[imagesList.size()]),
                RainApplication.preferences.isNightMode()
        );

        final ListView lv = dialogView.findViewById(R.id.list_sounds);

        lv.setAdapter(adapter);

        TextView message = dialogView.findViewById(R.id.list_message);

        if (list.size() == 0) {
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.alert_select_no_title);
            lv.setVisibility(View.GONE);
        }

        final Dialog favoritesDialog = builder.show();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                final String item = (String) parent.getItemAtPosition(position);
                String[] stringArray = getResources().getStringArray(R.array.rain_title_array);
                int soundPosition = Arrays.asList(stringArray).indexOf(item);

                RainApplication.analytics.logEvent("list_favorite_sounds", String.valueOf(soundPosition));
                soundPager.setCurrentItem(soundPosition);
                favoritesDialog.dismiss();
            }
        });

    }

    public void listPreviewSounds(View view) {
        RainApplication.analytics.logEvent("buttons", "btnListPreviewSounds");
        if (iconSoundsDialog != null)
            iconSoundsDialog.show();
    }

    /**
     * Writes savedVolume back to the music stream without showing system UI.
     */
    protected void restoreDeviceVolume(Context context) {
        AudioManager am = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
    }

    /**
     * Back closes an open drawer first. Otherwise, while the rating prompt is enabled, each exit
     * asks for a rating. "Never" and "OK" turn the prompt off, and each of the three buttons
     * releases resources and finishes. With the prompt disabled, resources are released before the
     * default back handling.
     */
    @Override
    public void onBackPressed() {

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);

        } else {

            if (RainApplication.preferences.isRatingDialogEnabled()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
                builder.setIcon(R.drawable.ic_material_info);
                builder.setTitle(R.string.label_rating_title);
                builder.setMessage(R.string.label_rating_message);

                builder.setNeutralButton(R.string.label_rating_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RainApplication.analytics.logEvent("exit", "rating_never");
                        RainApplication.preferences.setRatingDialogEnabled(false);
                        dialog.cancel();
                        releaseResources();
                        finish();
                    }
                });

                builder.setNegativeButton(R.string.label_rating_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RainApplication.analytics.logEvent("exit", "rating_later");
                        dialog.cancel();
                        releaseResources();
                        finish();
                    }
                });

                builder.setPositiveButton(R.string.label_rating_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RainApplication.analytics.logEvent("exit", "rating_confirm");
                        openRatingPage();
                        RainApplication.preferences.setRatingDialogEnabled(false);
                        releaseResources();
                        finish();
                    }
                });

                builder.show();


            } else {
                releaseResources();
                super.onBackPressed();
            }

        }
    }

    /**
     * setTheme runs before super.onCreate and setContentView so the night theme applies to every
     * inflated view. dialogStyle is fixed here for all dialogs built by this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final boolean isNightMode = RainApplication.preferences.isNightMode();

        if (isNightMode) {
            setTheme(R.style.AppThemeNightMode);
            dialogStyle = R.style.CustomAlertDialogNightMode;
        } else {
            dialogStyle = R.style.CustomAlertDialog;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Find views
        timerText = findViewById(R.id.tvTimer);
        msgPowerSaving = findViewById(R.id.tvMsgPowerSaving);
        msgAudioFocus = findViewById(R.id.tvMsgAudiofocus);

        View secondaryButtonsBackground = findViewById(R.id.backgroundButtons);
        secondaryButtons = findViewById(R.id.backgroundSecondaryButtons);
        rainVolumeBackground = findViewById(R.id.backgroundRainVolume);

        if(isNightMode) {
            msgPowerSaving.setBackgroundResource(R.color.nm_msgBackground);
            msgAudioFocus.setBackgroundResource(R.color.nm_msgBackground);
            timerText.setBackgroundResource(R.color.nm_timerBackground);
            secondaryButtonsBackground.setBackgroundResource(R.color.nm_buttonsBackground);
            secondaryButtons.setBackgroundResource(R.color.nm_secondaryButtonsBackground);
            rainVolumeBackground.setBackgroundResource(R.color.nm_secondaryButtonsBackground);
        }

        closeSecondaryButtons = findViewById(R.id.ivCloseSecondaryButtons);
        rainVolumeIcon = findViewById(R.id.imgVolumeRain);
        rainVolumeSeekBar = findViewById(R.id.sbVolumeRain);
        rainVolumeText = findViewById(R.id.txtVolumeRain);

        deviceVolumeIcon = findViewById(R.id.imgVolumeDevice);
        deviceVolumeSeekBar = findViewById(R.id.sbVolumeDevice);
        deviceVolumeText = findViewById(R.id.txtVolumeDevice);

        thunderButton = findViewById(R.id.btnThunder);
        musicButton = findViewById(R.id.btnMusic);

        playerButtons = new ControlsManager(this);

        // Billing and premium
        if (!RainApplication.purchases.isAmazonStore()) {

            premiumChecker = new PremiumManager(this);
            billingManager = new BillingManager(this, premiumChecker.getBillingListener());

        } else {
            RainApplication.analytics.logEvent("user_status", "amazon_user");
        }

        // Favorite sounds
        favoritesStore = new FavoritesStore(this);
        favoritesStore.open();

        // Create toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create navigation drawer menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Offset the header below the status bar
        NavigationView navigationView = findViewById(R.id.nav_view);
        View navigationViewHeader = navigationView.getHeaderView(0);
        LinearLayout.LayoutParams navigationViewHeaderParams = (LinearLayout.LayoutParams) navigationViewHeader.getLayoutParams();
        navigationViewHeaderParams.setMargins(0, getStatusBarHeight(), 0, 0);
        navigationViewHeader.setLayoutParams(navigationViewHeaderParams);

        if(isNightMode) {
            navigationView.setBackgroundResource(R.color.nm_navigationViewBackground);
        }

        navigationView.setNavigationItemSelectedListener(this);

        // Pager
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        int currentOrientation = getResources().getConfiguration().orientation;
        boolean landscape = currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
        int[] pagerBackgrounds;

        // Only tablets held in landscape stay in landscape with landscape artwork. Every other
        // device is locked to portrait with the portrait backgrounds.
        if (isTablet && landscape) {
            // Tablet only
            RainApplication.analytics.logEvent("events", "landscape_usage");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            pagerBackgrounds = RainResources.getLandscapeBackgrounds();
        } else {
            RainApplication.analytics.logEvent("events", "portrait_usage");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            pagerBackgrounds = RainResources.getBackgroundImages();
        }

        String[] soundTitles = getResources().getStringArray(R.array.rain_title_array);
        SoundPagerAdapter pagerAdapter = new SoundPagerAdapter(this, pagerBackgrounds, soundTitles, favoritesStore);
        // InfinitePagerAdapter wraps the real adapter so the pager can scroll in a loop. Pager
        // positions can therefore exceed the number of sounds and are reduced modulo the
        // background count.
        InfinitePagerAdapter wrapper = new InfinitePagerAdapter(pagerAdapter);

        soundPager = findViewById(R.id.viewPager);
        soundPager.setAdapter(wrapper);

        final int[] finalPagerBackgrounds = pagerBackgrounds;
        // Added before the favorite is restored below, so restoring a favorite page also counts as
        // a page change.
        soundPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Example: with 5 backgrounds, pager position 12 maps to sound index 2.
                int pos = position % finalPagerBackgrounds.length;
                currentSound = RainResources.getRainSounds()[pos];

                pageChangeCount++;

                // From the fourth page selection on, the "sounds" interstitial is requested, but
                // its one-shot flag limits it to a single showing.
                if (pageChangeCount >= 4)
                    showInterstitial("sounds");

                // replace running player
                if (serviceBound && playing) {
                    // While a sound plays, the service swaps the old player for the new page's
                    // sound at the current rain seek bar volume. Without this step the previous
                    // sound would keep playing under the new page.
                    soundsService.replacePlayer(previousSound, currentSound, rainVolumeSeekBar.getProgress());
                }

                previousSound = currentSound;
            }

        });

        // Retrieve last favorite sound
        int lastPosition = favoritesStore.getFirstFavoriteId();

        // Relies on the stored isPremium() preference rather than premiumChecker. A value of
        // -1 means no favorite is stored.
        if ((RainApplication.preferences.isPremium() || RainApplication.preferences.isFavoritesRewardActive() || RainApplication.purchases.isAmazonStore())
                && lastPosition != -1) {
            soundPager.setCurrentItem(lastPosition);
        } else {
            lastPosition = soundPager.getCurrentItem();
            lastPosition = lastPosition % finalPagerBackgrounds.length;
        }

        // The first favorite id, or the fallback position, is used directly as an index into the
        // sound ids, so favorite ids equal page indexes.
        previousSound = RainResources.getRainSounds()[lastPosition];
        currentSound = previousSound;

        // Rain
        rainVolume = RainApplication.preferences.getRainVolume();

        // Volume changes reach the service live while dragging. rainVolume is updated only when
        // the finger lifts, and it is the value used to start playback and saved on release.
        rainVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                rainVolume = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (serviceBound) {
                    soundsService.setPlayerVolume(currentSound, progress);
                    rainVolumeText.setText(String.valueOf(progress));
                }
            }
        });

        // Device volume and audiofocus listener
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        deviceVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // isVolumeFixed exists only from API 21 (Lollipop). On devices with fixed volume,
                // the user is told that the change is not allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioManager.isVolumeFixed()) {
                    RainApplication.analytics.logEvent("errors", "volume_modification_not_allowed");

                    if (toast != null)
                        toast.cancel();

                    toast = Toast.makeText(MainActivity.this, R.string.error_volume_device, Toast.LENGTH_SHORT);
                    toast.show();
                }

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The mute icon shows at zero. The stream volume is set without system UI, and
                // failures are ignored.
                deviceVolumeIcon.setImageResource(progress != 0 ? R.drawable.ic_material_volume_on : R.drawable.ic_material_volume_off);
                deviceVolumeText.setText(String.valueOf(progress));

                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                } catch (Exception ignored) {
                }

            }
        });

        // Acts only while players exist and are not paused. Permanent loss only shows the
        // audio-focus notice. Transient loss, including the "can duck" kind, pauses playback as
        // not user-initiated and sets transientFocusLost. A later gain clears the flag and
        // resumes.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {

                try {

                    if (serviceBound && soundsService.getPlayers().size() > 0 && !soundsService.isPaused()) {

                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                            RainApplication.analytics.logEvent("events", "audiofocus_loss_permanent");
                            msgAudioFocus.setVisibility(View.VISIBLE);

                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

                            RainApplication.analytics.logEvent("events", "audiofocus_loss_transient");
                            transientFocusLost = true;
                            soundsService.pausePlayback(false);

                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

                            RainApplication.analytics.logEvent("events", "audiofocus_gain");
                            transientFocusLost = false;
                            soundsService.resumePlayback(false);

                        }

                    }

                } catch (Exception e) {
                    RainApplication.analytics.logEvent("errors", "OnAudioFocusChangeListener: " + e.getMessage());
                }


            }
        };

        // Bind to LocalService
        Intent startIntent = new Intent(this, SoundsService.class);
        // Binding with BIND_AUTO_CREATE creates the service when needed. serviceBound stays false
        // until onServiceConnected arrives asynchronously, so early taps report that no service is
        // running.
        bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        noisyReceiver = new NoisyAudioReceiver();
        registerReceiver(noisyReceiver, intentFilter);

        // Notification receiver
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("pausePlayRainyDay");
        actionFilter.addAction("stopRainyDay");
        actionReceiver = new NotificationReceiver();
        registerReceiver(actionReceiver, actionFilter);

        // Both sound dialogs are built once here and only shown later, which keeps the list setup
        // out of the click handlers.
        buildIconSoundsDialog();
        buildSoundsDialog();

        if (isNetworkConnected()) {
            RainApplication.analytics.logEvent("events", "device_online");
        } else {
            RainApplication.analytics.logEvent("events", "device_offline");
        }
    }

    /**
     * Rebuilt whenever playStopRain calls invalidateOptionsMenu. The pause item is visible only
     * while players exist, and its icon reflects the paused state. Otherwise it is hidden and the
     * service's paused flag is cleared. The timer icon shows "off" while a countdown runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        try {
            MenuItem pause = menu.findItem(R.id.action_pause_play);
            MenuItem timer = menu.findItem(R.id.action_timer);

            pauseMenuItem = pause;

            if (pause != null) {

                if (serviceBound && soundsService.getPlayers().size() > 0) {

                    if (soundsService.isPaused()) {
                        pause.setIcon(R.drawable.ic_menu_play);
                    } else {
                        pause.setIcon(R.drawable.ic_menu_pause);
                    }

                    pause.setVisible(true);

                } else {
                    pause.setVisible(false);
                    soundsService.setPaused(false);
                }

            }

            if (sleepTimer != null && timer != null) {
                timer.setIcon(R.drawable.ic_menu_timer_off);
            }

        } catch (Exception e) {
            RainApplication.analytics.logEvent("errors", "menu_error: " + e.getMessage());
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Volume keys are consumed here and routed through the device seek bar, so the bar, its label
     * and the stream volume stay in step.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            adjustDeviceVolume(1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            adjustDeviceVolume(-1);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the toolbar items. The timer item opens the setup dialog when no countdown exists
     * and cancels the running countdown otherwise. The pause/play item toggles service playback.
     * The relaxing-apps item opens its dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        timerMenuItem = item;

        int id = item.getItemId();

        if (id == R.id.action_timer) {

            // call timer setup if sleep timer isn't already running
            if (sleepTimer == null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);
                builder.setTitle(R.string.action_timer);

                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.timer_clock, null);
                builder.setView(dialogView);

                final TextView durationView = dialogView.findViewById(R.id.tvDuration);
                final TextView stopTimeView = dialogView.findViewById(R.id.tvStopTime);

                // The highlighted mode starts from the stored preference. Tapping either label
                // switches timerUseDuration and swaps the on/off styles of the two labels.
                if (RainApplication.preferences.isTimerDuration()) {
                    timerUseDuration = true;

                    durationView.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_btn_timer_on));
                    durationView.setTextColor(ContextCompat.getColor(this, R.color.btnOn));

                } else {
                    timerUseDuration = false;

                    stopTimeView.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_btn_timer_on));
                    stopTimeView.setTextColor(ContextCompat.getColor(this, R.color.btnOn));
                }

                durationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!timerUseDuration) {
                            timerUseDuration = true;

                            stopTimeView.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_btn_timer_off));
                            stopTimeView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.btnOff));

                            durationView.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_btn_timer_on));
                            durationView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.btnOn));
                        }
                    }
                });

                stopTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (timerUseDuration) {
                            timerUseDuration = false;

                            durationView.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_btn_timer_off));
                            durationView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.btnOff));

                            stopTimeView.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.shape_btn_timer_on));
                            stopTimeView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.btnOn));
                        }
                    }
                });

                // The picker starts from stored hour and minute values in 24-hour form. Close
                // passes the chosen hour, minute and mode to applyTimer.
                int[] preferencePickerValues = RainApplication.preferences.getTimerPickerValues();

                final TimePicker picker = dialogView.findViewById(R.id.timerPicker);
                picker.setIs24HourView(true);
                picker.setCurrentHour(preferencePickerValues[0]);
                picker.setCurrentMinute(preferencePickerValues[1]);

                builder.setPositiveButton(R.string.alert_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        applyTimer(timerUseDuration, picker.getCurrentHour(), picker.getCurrentMinute());
                    }
                });

                builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.show();

            } else {
                RainApplication.analytics.logEvent("top_menu", "timer_remove");

                // Cancelling stops the service's fade timer as well as the countdown, and clears
                // sleepTimer so the next tap opens the setup dialog.
                soundsService.stopTimer();
                sleepTimer.cancel();
                sleepTimer = null;

                findViewById(R.id.tvTimer).setVisibility(View.GONE);
                item.setIcon(R.drawable.ic_menu_timer);
            }

            return true;

        } else if (id == R.id.action_pause_play) {

            // Pause and play each require a bound service with at least one player. Both are
            // user-initiated (true), and the icon shows the action the next tap will take.
            if (serviceBound && soundsService.getPlayers().size() > 0 && !soundsService.isPaused()) {
                RainApplication.analytics.logEvent("top_menu", "pause");
                soundsService.pausePlayback(true);
                item.setIcon(R.drawable.ic_menu_play);

            } else if (serviceBound && soundsService.getPlayers().size() > 0 && soundsService.isPaused()) {
                RainApplication.analytics.logEvent("top_menu", "play");
                soundsService.resumePlayback(true);
                item.setIcon(R.drawable.ic_menu_pause);
            }

            return true;

        } else if (id == R.id.action_relaxing_apps) {

            RainApplication.analytics.logEvent("top_menu", "relaxing_apps");
            showRelaxingAppsDialog();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    /**
     * Purchases are refreshed only when the last billing response was OK. The device-volume bar is
     * re-synced with the system volume, which may have changed while the activity was in the
     * background. setMax comes before setProgress so the value is not clamped to an old maximum.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (billingManager != null && billingManager.getLastResponseCode() == BillingClient.BillingResponseCode.OK)
            billingManager.queryPurchases(false);

        if (bannerAd != null) {
            bannerAd.resume();
        }

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        deviceVolumeSeekBar.setMax(max);
        deviceVolumeSeekBar.setProgress(current);
        deviceVolumeText.setText(String.valueOf(current));
    }

    /**
     * Toggles the music panel. Opening it first closes the thunder panel without asking for an
     * interstitial. The single flip at the end both opens and closes, which is why the closing
     * branch does not change musicOpen itself.
     */
    public void openCloseBtnMusic(View view) {

        if (musicOpen) {

            if (playerButtons.isSecondaryActive() || playerButtons.isPrimaryActive()) {
                showInterstitial("btn_close");
            }

            closeSecondaryButtons.setVisibility(View.GONE);
            playerButtons.hideSecondaryControls();
            secondaryButtons.setVisibility(View.GONE);

            if (!playerButtons.isSecondaryActive())
                playerButtons.setInactiveStyle(musicButton, null, null);

        } else {

            if (thunderOpen) {
                playerButtons.hidePrimaryControls();
                thunderOpen = !thunderOpen;

                if (!playerButtons.isPrimaryActive())
                    playerButtons.setInactiveStyle(thunderButton, null, null);
            }

            closeSecondaryButtons.setVisibility(View.VISIBLE);
            playerButtons.showSecondaryControls();
            secondaryButtons.setVisibility(View.VISIBLE);

            playerButtons.setActiveStyle(musicButton, null, null, 0);
        }

        musicOpen = !musicOpen;
    }

    /**
     * Mirror of openCloseBtnMusic for the thunder (primary) controls. Opening closes the music
     * panel, and the final flip toggles thunderOpen in both branches.
     */
    public void openCloseBtnThunder(View view) {

        if (thunderOpen) {

            if (playerButtons.isSecondaryActive() || playerButtons.isPrimaryActive()) {
                showInterstitial("btn_close");
            }

            closeSecondaryButtons.setVisibility(View.GONE);
            playerButtons.hidePrimaryControls();
            secondaryButtons.setVisibility(View.GONE);

            if (!playerButtons.isPrimaryActive())
                playerButtons.setInactiveStyle(thunderButton, null, null);

        } else {

            if (musicOpen) {
                playerButtons.hideSecondaryControls();
                musicOpen = !musicOpen;

                if (!playerButtons.isSecondaryActive())
                    playerButtons.setInactiveStyle(musicButton, null, null);
            }

            closeSecondaryButtons.setVisibility(View.VISIBLE);
            playerButtons.showPrimaryControls();
            secondaryButtons.setVisibility(View.VISIBLE);

            playerButtons.setActiveStyle(thunderButton, null, null, 0);
        }

        thunderOpen = !thunderOpen;
    }

    /**
     * Shows a loaded interstitial only to users who are not premium and not on Amazon. A null
     * premiumChecker also blocks it. Each trigger type shows at most once, and its flag is set
     * only when an ad was actually shown, so an unloaded ad lets a later trigger try again.
     */
    public void showInterstitial(String type) {

        if (premiumChecker != null && !premiumChecker.isPremium() && !RainApplication.purchases.isAmazonStore()) {

            // Do not display duplicate ads basing on type
            if ("sounds".equals(type) && soundsInterstitialShown)
                return;

            if ("btn_close".equals(type) && closeInterstitialShown)
                return;

            if ("timer".equals(type) && timerInterstitialShown)
                return;

            if (interstitialAd != null) {

                RainApplication.analytics.logEvent("interstitial", "type_" + type);
                interstitialAd.show(this);

                if ("sounds".equals(type))
                    soundsInterstitialShown = true;

                if ("btn_close".equals(type))
                    closeInterstitialShown = true;

                if ("timer".equals(type))
                    timerInterstitialShown = true;

            }

        }

    }

    /**
     * The tapped view is stored as playButton so showSettingsDialog can stop playback through it
     * later. Nothing happens to playback while focus is lost for a short time or the service is
     * unbound; a toast explains instead.
     */
    public void playStopRain(View view) {

        playButton = (ImageView) view;

        if (serviceBound) {

            if (transientFocusLost) {

                if (toast != null)
                    toast.cancel();

                toast = Toast.makeText(this, R.string.error_focus, Toast.LENGTH_SHORT);
                toast.show();

                return;
            }

            if (playing) {
                RainApplication.analytics.logEvent("buttons", "stop");
                // Stopping removes only this page's player. Focus is abandoned once the service
                // has no players left, so other sounds still playing keep it.
                soundsService.removePlayer(currentSound);
                playButton.setImageResource(R.drawable.ic_material_play);
                rainVolumeBackground.setVisibility(View.GONE);
                rainVolumeIcon.setVisibility(View.GONE);
                rainVolumeSeekBar.setVisibility(View.GONE);
                rainVolumeText.setVisibility(View.GONE);

                invalidateOptionsMenu();

                if (soundsService.getPlayers().size() == 0) {
                    abandonAudioFocus();
                }

            } else {

                // request audio focus only if there are no active players
                boolean enabledToPlay = soundsService.getPlayers().size() == 0 ? requestAudioFocus() : true;

                if (enabledToPlay) {
                    RainApplication.analytics.logEvent("buttons", "play");
                    // Playback starts at rainVolume. setProgress fires the seek bar listener,
                    // which applies the same volume to the new player.
                    soundsService.addPlayer(currentSound, rainVolume);
                    playButton.setImageResource(R.drawable.ic_material_stop);
                    rainVolumeSeekBar.setMax(100);
                    rainVolumeSeekBar.setProgress(rainVolume);
                    rainVolumeText.setText(String.valueOf(rainVolume));
                    rainVolumeBackground.setVisibility(View.VISIBLE);
                    rainVolumeIcon.setVisibility(View.VISIBLE);
                    rainVolumeSeekBar.setVisibility(View.VISIBLE);
                    rainVolumeText.setVisibility(View.VISIBLE);

                    invalidateOptionsMenu();

                    // The power-saving notice appears on play only while the setting is on and the
                    // user has not closed the notice.
                    if (RainApplication.preferences.isPowerSavingEnabled() && !RainApplication.preferences.isPowerSavingMessageClosed())
                        msgPowerSaving.setVisibility(View.VISIBLE);

                } else {

                    if (toast != null)
                        toast.cancel();

                    toast = Toast.makeText(this, R.string.error_focus, Toast.LENGTH_SHORT);
                    toast.show();

                    return;
                }

            }

            // Reached only after a successful start or stop. A refused focus request returns
            // before this, so playing still matches the service.
            playing = !playing;

        } else {
            RainApplication.analytics.logEvent("errors", "no_service_running");

            if (toast != null)
                toast.cancel();

            toast = Toast.makeText(this, R.string.error_no_service, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Shows a simple message with a Close button. Nothing is shown while the activity is
     * finishing, and a null title or text is left out of the dialog.
     */
    public void showMessageDialog(String title, String text) {

        if (isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyle);

        if (title != null)
            builder.setTitle(title);

        if (text != null)
            builder.setMessage(text);

        builder.setPositiveButton(R.string.alert_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Loads a rewarded video and shows it as soon as it arrives. Both callbacks check isDestroyed
     * before touching dialogs, because the load can finish after the activity is gone. A failure
     * closes the loading dialog and shows an error message.
     */
    public void loadRewardedAd(final boolean servePersonalizedAds) {

        AdRequest adRequest;

        if(servePersonalizedAds){
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        RewardedAd.load(this,"YOUR_REWARDED_AD_UNIT_ID", adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
                RainApplication.analytics.logEvent("errors_admob", "Rewarded (load) - code: " + loadAdError.getCode() + " - " + loadAdError.getMessage());

                if (isDestroyed())
                    return;

                if (rewardLoadingDialog != null && rewardLoadingDialog.isShowing())
                    rewardLoadingDialog.dismiss();

                showMessageDialog(null, getText(R.string.label_reward_error).toString());
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;

                // Buckets the load time in 5-second steps. For example, 12,000 ms falls in
                // "10_15", and anything over 30,000 ms keeps the default "more_30" label.
                long loadingTime = System.currentTimeMillis() - rewardRequestTime;
                String analytics = "loading_time_more_30_secs";

                if (loadingTime <= 5000) {
                    analytics = "loading_time_less_5_secs";

                } else if (loadingTime <= 10000) {
                    analytics = "loading_time_5_10_secs";

                } else if (loadingTime <= 15000) {
                    analytics = "loading_time_10_15_secs";

                } else if (loadingTime <= 20000) {
                    analytics = "loading_time_15_20_secs";

                } else if (loadingTime <= 25000) {
                    analytics = "loading_time_20_25_secs";

                } else if (loadingTime <= 30000) {
                    analytics = "loading_time_25_30_secs";

                }

                RainApplication.analytics.logEvent("rewarded_video", analytics);

                // Playback is paused while the video is on screen and resumed when it is
                // dismissed. Both calls pass false, marking them as not user-initiated. The field
                // is cleared in each case, so a video plays only once.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        rewardedAd = null;

                        if (serviceBound)
                            soundsService.resumePlayback(false);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        rewardedAd = null;
                        RainApplication.analytics.logEvent("errors_admob", "Rewarded (show) - code: " + adError.getCode() + " - " + adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        rewardedAd = null;

                        if (serviceBound)
                            soundsService.pausePlayback(false);
                    }
                });

                if (isDestroyed())
                    return;

                if (rewardLoadingDialog != null && rewardLoadingDialog.isShowing())
                    rewardLoadingDialog.dismiss();

                rewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem reward) {

                        // Applies the reward recorded by showRewardProposal. Type 1 stores the
                        // reward time for that sound and hides its control. Type 2 stores the
                        // favorites reward time. Every earned reward ends with the success
                        // message.
                        switch (pendingRewardType) {

                            case 0:
                                RainApplication.analytics.logEvent("rewarded_video", "no_reward");
                                break;

                            case 1:
                                RainApplication.analytics.logEvent("rewarded_video", "reward_sound_" + pendingRewardSound);
                                RainApplication.preferences.setSoundRewardTime(pendingRewardSound, System.currentTimeMillis());
                                playerButtons.hideControl(pendingRewardSound);
                                break;

                            case 2:
                                RainApplication.analytics.logEvent("rewarded_video", "reward_favorites");
                                RainApplication.preferences.setFavoritesRewardTime(System.currentTimeMillis());
                                break;

                            default:
                                RainApplication.analytics.logEvent("rewarded_video", "no_reward");
                                break;
                        }

                        showMessageDialog(null, getText(R.string.label_reward_success).toString());
                    }
                });
            }
        });
    }

    /**
     * Maps a billing response code to the text shown in the premium dialog. Timeouts, an
     * unavailable service and generic errors share the connection message. Unsupported features or
     * unavailable billing get the setup message, and every other code, OK included, clears it to
     * empty.
     */
    public void setBillingErrorMessage(int responseCode) {

        String errorMessage;

        switch (responseCode) {

            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:

                errorMessage = getText(R.string.label_error_conn_title) + ": " +
                        getText(R.string.label_error_conn_msg);

                break;

            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorMessage = getString(R.string.label_error_billing_setup);
                break;

            default:
                errorMessage = "";

        }

        premiumError = errorMessage;
    }

}
