/*
 * Checks MainActivity's main screen under Robolectric: the first page, playing and stopping rain,
 * the volume bars and keys, paging and the sound lists, the toolbar pause, the landscape
 * backgrounds, and two audio helpers. Each test launches a new activity through AppHost.start().
 * Each reaches the sound service through the static MainActivity.soundsService, whose player array
 * is keyed by sound resource id. The helpers turn views and players into values a test can
 * compare: a label's text, the resource id a drawable was made from, or a player's volume. Where
 * playback or fading runs on another thread, a test sleeps in real time between idles, with a
 * bounded number of tries.
 */
package it.mm.android.rainyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.mm.android.rainyday.audio.SoundsService;
import it.mm.android.rainyday.audio.VolumeCurve;


@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Rain sound resource ids in page order: index 0 is the first page, Morning Rain, and index 21
     * is the last of the 22 pages the counter shows.
     */
    private static final int[] RAIN = RainResources.getRainSounds();

    /**
     * SparseArray.get gives null for a sound with no player, so this throws unless that sound is
     * playing.
     */
    static int volume(int sound) {
        return MainActivity.soundsService.getPlayers().get(sound).getVolume();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Presses a key and returns the device volume shown then. */
    private static String key(MainActivity activity, int code) {
        // Only the key-down event is sent, so each call is one press, and the label is read right
        // after it with no idle in between.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        return text(activity.findViewById(R.id.txtVolumeDevice));
    }

    private static int image(View parent, int id) {
        // Robolectric's drawable shadow keeps the resource id the drawable was created from, so
        // tests compare R.drawable ids instead of images.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void choose(int position) {
        // The list sits in whichever dialog was opened last, whether from the list button or from
        // the drawer.
        ListView list = AppHost.latestDialog().findViewById(R.id.list_sounds);
        // A fresh row view is built for the click, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.idle(1);
    }

    @Test
    public void startShowsTheFirstSound() {
        MainActivity activity = AppHost.start().get();
        View page = AppHost.currentPage(activity);
        assertEquals(R.drawable.bg_morning_rain, image(page, R.id.ivImageSound));
        assertEquals("Morning Rain", text(page.findViewById(R.id.tvTitleSound)));
        // The counter is one-based over the 22 sounds.
        assertEquals("1/22", AppHost.number(activity));
        assertEquals(R.drawable.ic_material_favorite, image(page, R.id.ivFavoriteSound));
        assertTrue(AppHost.toolbarItem(activity, R.id.action_timer).isVisible());
        assertFalse(AppHost.toolbarItem(activity, R.id.action_pause_play).isVisible());
        AppHost.clickDrawer(activity, R.id.nav_settings);
        assertNotNull(AppHost.latestDialog().findViewById(R.id.switch_night_mode));
    }

    @Test
    public void playAndStopTheRain() throws Exception {
        MainActivity activity = AppHost.start().get();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        AppHost.click(activity, R.id.btnPlay);
        Player player = AppHost.exoPlayer(RAIN[0]);
        // ExoPlayer's own thread runs in real time, on the clock that idle moves.
        for (int wait = 0; wait < 100 && !player.isPlaying(); wait++) {
            // At most 100 tries of 100 ms each, so the test gives up waiting for playback after
            // about ten seconds of real time.
            Thread.sleep(100);
            AppHost.idle(1);
        }
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sbVolumeRain).getVisibility());
        // While rain plays the service shows exactly one notification, and stopping the last sound
        // removes it.
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(AppHost.toolbarItem(activity, R.id.action_pause_play).isVisible());
        AppHost.click(activity, R.id.btnPlay);
        // A second tap on play stops the rain and drops its player, leaving the array empty.
        assertEquals(0, MainActivity.soundsService.getPlayers().size());
        assertEquals(View.GONE, activity.findViewById(R.id.sbVolumeRain).getVisibility());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void rainBarSetsThePlayingVolume() {
        MainActivity activity = AppHost.start().get();
        AppHost.click(activity, R.id.btnPlay);
        AppHost.drag(activity.findViewById(R.id.sbVolumeRain), 30);
        assertEquals(30, volume(RAIN[0]));
        assertEquals("30", text(activity.findViewById(R.id.txtVolumeRain)));
        // After a stop and a new play, the new player starts at the 30 set last, not at the 50
        // that a sound reached by swiping gets.
        AppHost.click(activity, R.id.btnPlay);
        AppHost.click(activity, R.id.btnPlay);
        assertEquals(30, volume(RAIN[0]));
    }

    @Test
    public void swipingWhilePlayingSwapsTheSound() {
        MainActivity activity = AppHost.start().get();
        AppHost.click(activity, R.id.btnPlay);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // A drag of one full width to the right moves back one page, so from the first page the
        // pager lands on the last one, 22/22.
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth());
        pager.endFakeDrag();
        AppHost.idle(1);
        // Robolectric draws no frames, and a drawn frame is what ends the scroll.
        pager.computeScroll();
        assertEquals("22/22", AppHost.number(activity));
        // The swipe replaces the playing sound rather than adding one: a single player remains,
        // for the last rain sound, at volume 50.
        assertEquals(1, MainActivity.soundsService.getPlayers().size());
        assertEquals(50, volume(RAIN[21]));
        // D-pad right on the last page wraps forward to the first.
        pager.executeKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        AppHost.idle(1);
        pager.computeScroll();
        assertEquals("1/22", AppHost.number(activity));
    }

    @Test
    public void soundListsJumpThePager() {
        MainActivity activity = AppHost.start().get();
        AppHost.click(activity, R.id.btnListSounds);
        // List rows are zero-based, so row 5 brings the pager to page 6 of 22.
        choose(5);
        assertEquals("6/22", AppHost.number(activity));
        AppHost.clickDrawer(activity, R.id.nav_rain_sounds);
        // Choosing a row also closes the list's dialog.
        choose(21);
        assertEquals("22/22", AppHost.number(activity));
        assertFalse(AppHost.latestDialog().isShowing());
    }

    @Test
    public void toolbarPausesAndResumesEverything() throws Exception {
        MainActivity activity = AppHost.start().get();
        AppHost.click(activity, R.id.btnPlay);
        // Opening the thunder panel and picking its first button adds the thunder player beside
        // the rain.
        AppHost.click(activity, R.id.btnThunder);
        AppHost.click(activity, R.id.btnThunder1);
        // One toolbar tap pauses every sound at once, turns the item's icon to play and relabels
        // the notification action to play.
        AppHost.clickToolbar(activity, R.id.action_pause_play);
        assertFalse(AppHost.playing(RAIN[0]) || AppHost.playing(R.raw.thunder));
        assertEquals(R.drawable.ic_menu_play, shadowOf(AppHost.toolbarItem(activity, R.id.action_pause_play).getIcon()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.label_action_play), AppHost.notificationAction());
        AppHost.clickToolbar(activity, R.id.action_pause_play);
        assertTrue(AppHost.playing(RAIN[0]) && AppHost.playing(R.raw.thunder));
        assertEquals(activity.getString(R.string.label_action_pause), AppHost.notificationAction());
    }

    @Test
    public void deviceVolumeBarAndKeysStayInRange() {
        MainActivity activity = AppHost.start().get();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // The maximum comes from the audio service, so the checks hold for whatever maximum
        // Robolectric reports.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        SeekBar bar = activity.findViewById(R.id.sbVolumeDevice);
        AppHost.drag(bar, max);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The keys are clamped at both ends: with the bar at max, up stays at max and down gives
        // max − 1 (15 then 14 if max is 15); from 0, down stays 0 and up gives 1.
        assertEquals(String.valueOf(max), key(activity, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(String.valueOf(max - 1), key(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AppHost.drag(bar, 0);
        assertEquals("0", key(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("1", key(activity, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void landscapeTabletUsesLandscapeBackgrounds() {
        MainActivity activity = AppHost.start().get();
        // A smallest width of 600 dp in landscape takes the landscape background.
        assertEquals(R.drawable.bg_morning_rain_landscape, image(AppHost.currentPage(activity), R.id.ivImageSound));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePhoneKeepsPortraitBackgrounds() {
        MainActivity activity = AppHost.start().get();
        // Without the sw600dp qualifier, landscape keeps the portrait background.
        assertEquals(R.drawable.bg_morning_rain, image(AppHost.currentPage(activity), R.id.ivImageSound));
    }

    @Test
    public void soundsServiceRules() throws Exception {
        // Started only so that MainActivity.soundsService is set.
        AppHost.start();
        SoundsService service = MainActivity.soundsService;
        // Replacing a sound that has no player adds nothing, so the array stays empty.
        service.replacePlayer(RAIN[0], RAIN[1], 50);
        assertEquals(0, service.getPlayers().size());
        service.addPlayer(RAIN[0], 50);
        // Two players at different volumes, so the fade must bring both to zero, not only the
        // rain.
        service.addPlayer(R.raw.thunder, 20);
        // 50 steps of 2 ms, on java.util.Timer's thread and real clock, hence the wait (10 s at most)
        service.startTimer(100);
        for (int wait = 0; wait < 2000 && volume(RAIN[0]) > 0; wait++) {
            Thread.sleep(5);
            // Each pass idles the main looper so that any work the timer posts there runs before
            // the volume is read again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.stopTimer();
        assertEquals(0, volume(RAIN[0]));
        // The loop waits on the rain alone; the thunder, which started at 20, is expected at zero
        // by then too.
        assertEquals(0, volume(R.raw.thunder));
    }

    @Test
    public void volumeCurve() {
        assertEquals(0, VolumeCurve.toScale(0), 0);
        // Half the slider maps to about 0.15, so the curve lies well below a straight line in the
        // middle while both ends are exact.
        assertEquals(0.15, VolumeCurve.toScale(50), 0.005);
        assertEquals(1, VolumeCurve.toScale(100), 0);
    }
}
