/*
 * Checks the thunder and music panels of MainActivity under Robolectric. Each panel keeps at most
 * one of its sounds playing, and stored or dragged volumes reach the players. Closing a panel
 * leaves its sound playing, and the notification lasts until the last sound stops. Tests set
 * volumes in RainApplication.preferences before opening a panel, then read the service's players
 * by raw resource id.
 */
package it.mm.android.rainyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.util.SparseArray;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.mm.android.rainyday.audio.SoundPlayer;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    private static int shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void thunderPanelPlaysOneThunderAtATime() {
        MainActivity activity = AppHost.start().get();
        // Set before any thunder starts, so the first thunder takes 40 from the preferences.
        RainApplication.preferences.setThunderVolume(40);
        SparseArray<SoundPlayer> players = MainActivity.soundsService.getPlayers();
        AppHost.click(activity, R.id.btnThunder);
        assertEquals(View.VISIBLE, shown(activity, R.id.btnThunder3));
        AppHost.click(activity, R.id.btnThunder1);
        assertEquals(40, players.get(R.raw.thunder).getVolume());
        // Picking a second thunder removes the first, since only one thunder plays at a time.
        AppHost.click(activity, R.id.btnThunder2);
        assertNull(players.get(R.raw.thunder));
        AppHost.drag(activity.findViewById(R.id.barBtnThunder2), 30);
        assertEquals(30, players.get(R.raw.thunder_strong).getVolume());
        // Restarted, a thunder keeps its own volume rather than the stored one.
        AppHost.click(activity, R.id.btnThunder2);
        AppHost.click(activity, R.id.btnThunder2);
        assertEquals(30, players.get(R.raw.thunder_strong).getVolume());
        // Closing the panel hides its buttons and background but keeps the strong thunder playing
        // as the only player.
        AppHost.click(activity, R.id.btnThunder);
        assertEquals(View.GONE, shown(activity, R.id.btnThunder3));
        assertEquals(View.GONE, shown(activity, R.id.backgroundSecondaryButtons));
        assertEquals(1, players.size());
    }

    @Test
    public void musicPanelPlaysOneMusicBesideTheThunder() {
        MainActivity activity = AppHost.start().get();
        RainApplication.preferences.setMusicVolume(60);
        SparseArray<SoundPlayer> players = MainActivity.soundsService.getPlayers();
        AppHost.click(activity, R.id.btnThunder);
        AppHost.click(activity, R.id.btnThunder1);
        AppHost.click(activity, R.id.btnMusic);
        assertEquals(View.GONE, shown(activity, R.id.btnThunder1));
        AppHost.click(activity, R.id.btnMusic1);
        // The third music replaces the first and takes the stored 60, while the thunder keeps its
        // own 75 untouched by the music volume.
        AppHost.click(activity, R.id.btnMusic3);
        assertNull(players.get(R.raw.music_piano));
        assertEquals(60, players.get(R.raw.music_piano_violin).getVolume());
        assertEquals(75, players.get(R.raw.thunder).getVolume());
        AppHost.drag(activity.findViewById(R.id.barBtnMusic3), 90);
        assertEquals(90, players.get(R.raw.music_piano_violin).getVolume());
        // Closing the panel keeps both the thunder and the piano-violin music playing.
        AppHost.click(activity, R.id.ivCloseSecondaryButtons);
        assertEquals(View.GONE, shown(activity, R.id.btnMusic3));
        assertEquals(2, players.size());
    }

    @Test
    public void notificationStaysUntilTheLastSoundStops() {
        MainActivity activity = AppHost.start().get();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        AppHost.click(activity, R.id.btnPlay);
        AppHost.click(activity, R.id.btnThunder);
        AppHost.click(activity, R.id.btnThunder1);
        // Stopping the rain leaves the thunder playing, so the notification stays; stopping the
        // thunder removes it.
        AppHost.click(activity, R.id.btnPlay);
        assertEquals(1, shadowOf(notifications).size());
        AppHost.click(activity, R.id.btnThunder1);
        assertEquals(0, shadowOf(notifications).size());
    }
}
