/*
 * Checks how playback reacts to events from outside the screen: audio-focus changes, headphones
 * being unplugged and the foreground notification's buttons. Tests start the rain with the play
 * button, then feed each event straight in. They use the last audio-focus listener, a broadcast or
 * the notification receiver, and check playback through AppHost and the service.
 */
package it.mm.android.rainyday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import it.mm.android.rainyday.audio.NotificationBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

    /**
     * Resource id of the first rain sound, the one that play starts on the first page.
     */
    private static final int RAIN = RainResources.getRainSounds()[0];

    private static MainActivity startPlaying() {
        MainActivity activity = AppHost.start().get();
        AppHost.click(activity, R.id.btnPlay);
        return activity;
    }

    // Android gives the action's explicit broadcast to its receiver alone; Robolectric would also
    // give it to the activity's receiver.
    private static void tap(int action) {
        // Index 0 toggles pause and play and index 1 closes the app, as the tests below check.
        Notification notification = shadowOf(MainActivity.soundsService).getLastForegroundNotification();
        Intent intent = shadowOf(notification.actions[action].actionIntent).getSavedIntent();
        // Checks the intent names the receiver explicitly before delivering it by hand, with the
        // service as context.
        assertEquals(NotificationBroadcastReceiver.class.getName(), intent.getComponent().getClassName());
        new NotificationBroadcastReceiver().onReceive(MainActivity.soundsService, intent);
        AppHost.idle(1);
    }

    @Test
    public void audioFocusLossesPauseBlockAndWarn() throws Exception {
        MainActivity activity = AppHost.start().get();
        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
        // A refused play warns and leaves the rain stopped, so the next tap plays.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        AppHost.click(activity, R.id.btnPlay);
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        AppHost.click(activity, R.id.btnPlay);
        assertTrue(AppHost.playing(RAIN));
        // The listener from the last focus request is called directly to stand for the system's
        // focus changes.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(AppHost.playing(RAIN));
        // While focus is lost, new sounds are refused with the focus warning: the toast count
        // reaches three, the refused first play included, and the rain stays the only player.
        activity.findViewById(R.id.btnThunder).performClick();
        activity.findViewById(R.id.btnPlay).performClick();
        activity.findViewById(R.id.btnThunder1).performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.error_focus), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.soundsService.getPlayers().size());
        // Regaining focus resumes the rain without a tap.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(AppHost.playing(RAIN));
        View notice = activity.findViewById(R.id.tvMsgAudiofocus);
        // A permanent loss shows a notice, which a tap hides.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(View.VISIBLE, notice.getVisibility());
        notice.performClick();
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void unpluggingHeadphonesPauses() throws Exception {
        MainActivity activity = startPlaying();
        // Android sends this broadcast when audio is about to move to the speaker, as on
        // unplugging headphones; the idle lets the registered receiver run.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(1);
        assertTrue(MainActivity.soundsService.isPaused());
        assertFalse(AppHost.playing(RAIN));
    }

    @Test
    public void notificationButtonsPauseResumeAndStop() throws Exception {
        MainActivity activity = startPlaying();
        tap(0);
        assertFalse(AppHost.playing(RAIN));
        assertEquals(activity.getString(R.string.label_action_play), AppHost.notificationAction());
        tap(0);
        assertTrue(AppHost.playing(RAIN));
        // Stop finishes the activity and unbinds it from the service.
        tap(1);
        assertTrue(activity.isFinishing());
        assertFalse(MainActivity.serviceBound);
    }
}
