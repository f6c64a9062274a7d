/*
 * Checks the settings dialog of MainActivity under Robolectric: night mode, power saving and its
 * notice, the fade-out length, and ad personalisation along with cancel. Each test opens the
 * dialog from the drawer, clicks switches in whichever dialog was opened last, then confirms or
 * cancels with a dialog button. Results are read from views, from RainApplication.preferences or
 * from the service's players. Night mode recreates the activity, so that test takes the new
 * instance from the activity controller.
 */
package it.mm.android.rainyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void openSettings(MainActivity activity) {
        AppHost.clickDrawer(activity, R.id.nav_settings);
    }

    /**
     * Clicks each id in turn in the latest dialog; passing the same id twice flips a switch and
     * flips it back.
     */
    private static void click(int... ids) {
        for (int id : ids) {
            AppHost.latestDialog().findViewById(id).performClick();
        }
    }

    private static Spinner fadeOut() {
        return AppHost.latestDialog().findViewById(R.id.spinner_fade_out);
    }

    private static void selectFadeOut(int position) {
        // Position indexes the spinner's items; position 2 is the 30s item, as fadeOutLengthIsKept
        // checks.
        fadeOut().setSelection(position);
        AppHost.idle(1);
    }

    @Test
    public void nightModeRecreatesTheScreenDark() {
        ActivityController<MainActivity> controller = AppHost.start();
        MainActivity activity = controller.get();
        openSettings(activity);
        // With Robolectric's default locale, unlike the German one used below, the
        // ad-personalisation switch is hidden.
        assertEquals(View.GONE, AppHost.latestDialog().findViewById(R.id.switch_ad_personalization).getVisibility());
        click(R.id.switch_night_mode);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming night mode recreates the activity, so the controller now holds a new instance
        // whose button background takes the night-mode color.
        MainActivity dark = controller.get();
        assertNotSame(activity, dark);
        ColorDrawable background = (ColorDrawable) dark.findViewById(R.id.backgroundButtons).getBackground();
        assertEquals(dark.getColor(R.color.nm_buttonsBackground), background.getColor());
    }

    @Test
    public void powerSavingStopsTheRainAndPlaysThroughTheLoopPlayer() throws Exception {
        int sound = RainResources.getRainSounds()[0];
        // Robolectric's shadow MediaPlayer needs media info for each data source it plays; this
        // registers the first rain resource's URI with a 60000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://it.mm.android.rainyday/" + sound),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = AppHost.start().get();
        View play = activity.findViewById(R.id.btnPlay);
        play.performClick();
        openSettings(activity);
        click(R.id.switch_power_saving);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Turning power saving on stops the rain that was playing, leaving no player.
        assertEquals(0, MainActivity.soundsService.getPlayers().size());
        // Played again, the rain goes through the loop player, whose MediaPlayer is read by
        // reflection below.
        play.performClick();
        AppHost.idle(1);
        // No user-level view shows whether the loop player's MediaPlayer runs.
        MediaPlayer current = ReflectionHelpers.getField(MainActivity.soundsService.getPlayers().get(sound), "currentPlayer");
        assertTrue(current.isPlaying());
    }

    @Test
    public void powerSavingNoticeShowsOnPlayUntilClosedAndSwitchingOnReArmsIt() {
        MainActivity activity = AppHost.start().get();
        View play = activity.findViewById(R.id.btnPlay);
        View notice = activity.findViewById(R.id.tvMsgPowerSaving);
        play.performClick();
        // Without power saving the notice stays hidden.
        assertEquals(View.GONE, notice.getVisibility());
        openSettings(activity);
        click(R.id.switch_power_saving);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        play.performClick();
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Tapping the notice closes it, and it stays closed over a stop and a new play.
        notice.performClick();
        play.performClick();
        play.performClick();
        assertEquals(View.GONE, notice.getVisibility());
        // Stops the rain so that the play after the settings change starts it again.
        play.performClick();
        openSettings(activity);
        // Off then on again within one dialog, which re-arms the closed notice once confirmed.
        click(R.id.switch_power_saving, R.id.switch_power_saving);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        play.performClick();
        assertEquals(View.VISIBLE, notice.getVisibility());
    }

    @Test
    public void fadeOutLengthIsKept() {
        MainActivity activity = AppHost.start().get();
        openSettings(activity);
        assertEquals("20s", fadeOut().getSelectedItem());
        selectFadeOut(2);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The choice is kept in milliseconds, so 30s is stored as 30000.
        assertEquals(30000, RainApplication.preferences.getFadeOut());
        openSettings(activity);
        assertEquals("30s", fadeOut().getSelectedItem());
        assertEquals(30000, RainApplication.preferences.getFadeOut());
    }

    @Test
    public void europeanUsersChoosePersonalisedAdsAndCancelPutsEveryValueBack() {
        // The German locale and region, set before launch, make the app ask for ad consent at
        // start and show the ad switch in settings.
        RuntimeEnvironment.setQualifiers("de-rDE");
        MainActivity activity = AppHost.start().get();
        AppHost.latestDialog().findViewById(R.id.btnYes).performClick();
        openSettings(activity);
        assertEquals(View.VISIBLE, AppHost.latestDialog().findViewById(R.id.switch_ad_personalization).getVisibility());
        click(R.id.switch_ad_personalization, R.id.switch_night_mode, R.id.switch_power_saving);
        selectFadeOut(3);
        // Cancel puts back every value changed in the dialog: consent, night mode, power saving
        // and the 20s fade-out.
        AppHost.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        AppSettings settings = RainApplication.preferences;
        assertTrue(settings.isAdPersonalized());
        assertFalse(settings.isNightMode());
        assertFalse(settings.isPowerSavingEnabled());
        assertEquals(20000, settings.getFadeOut());

        openSettings(activity);
        // Turning personalisation off and confirming also writes the non-personalised status into
        // the consent preferences read below.
        click(R.id.switch_ad_personalization);
        AppHost.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(settings.isAdPersonalized());
        assertEquals("NON_PERSONALIZED", activity.getSharedPreferences("consent_stand_in", 0).getString("status", null));
    }
}
