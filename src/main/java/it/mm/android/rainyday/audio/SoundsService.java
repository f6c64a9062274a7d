/*
 * Bound service that owns the active SoundPlayers in a SparseArray keyed by raw resource id, and
 * posts a foreground media notification while it holds any players. Clients get the instance
 * through LocalBinder.getService, then add, replace, remove or change the volume of players, and
 * pause or resume all of them together. The shared paused flag decides whether new players start
 * playing and which action the notification shows. startTimer schedules a fade that lowers every
 * volume step by step. onDestroy stops the timer and every player, then removes the notification.
 */
package it.mm.android.rainyday.audio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import it.mm.android.rainyday.MainActivity;
import it.mm.android.rainyday.R;
import it.mm.android.rainyday.RainApplication;

import java.util.Timer;
import java.util.TimerTask;

public class SoundsService extends Service {

    /**
     * Returns the service object itself, so a client in the same process calls its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public SoundsService getService() {
            return SoundsService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    /**
     * Set to null in onDestroy; getMaxVolume, changeVolumes and setPlayerVolume check for null
     * before using it.
     */
    private SparseArray<SoundPlayer> players = new SparseArray<>();
    private Timer timer;

    /**
     * Changed only by setPaused or by pausePlayback and resumePlayback called with true. Each new
     * player is created with this value, so it matches the current state.
     */
    private boolean paused;
    private boolean timerRunning = false;

    /**
     * Returns the highest getVolume value among the players, or 0 when there are none. For
     * example, volumes 50 and 75 give 75.
     */
    private int getMaxVolume() {
        int maxVolume = 0;
        if (players == null || players.size() == 0)
            return 0;

        for (int i = 0; i < players.size(); i++) {
            if (players.get(players.keyAt(i)).getVolume() > maxVolume) {
                maxVolume = players.get(players.keyAt(i)).getVolume();
            }
        }

        return maxVolume;
    }

    /**
     * True only on Android 5.0 or 5.1 when the manufacturer string equals "HUAWEI", ignoring case.
     */
    private boolean isHuaweiLollipop() {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) &&
                Build.MANUFACTURER.equalsIgnoreCase("HUAWEI");
    }

    /**
     * Builds the notification and posts it as foreground notification 1. It is called again on
     * each pause and resume, so the first action switches between play and pause according to
     * paused.
     */
    private void showNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        String actionName;
        int actionIcon;

        Intent pausePlayIntent = new Intent(this, NotificationBroadcastReceiver.class);
        pausePlayIntent.setAction("pausePlayRainyDay");
        // Request codes 1 and 2 keep the two broadcast PendingIntents separate, so one does not
        // replace the other.
        PendingIntent pausePlayPendingIntent = PendingIntent.getBroadcast(this, 1, pausePlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (paused) {
            actionName = getText(R.string.label_action_play).toString();
            actionIcon = R.drawable.ic_play;
        } else {
            actionName = getText(R.string.label_action_pause).toString();
            actionIcon = R.drawable.ic_pause;
        }

        Intent finishIntent = new Intent(this, NotificationBroadcastReceiver.class);
        finishIntent.setAction("stopRainyDay");
        PendingIntent finishPendingIntent = PendingIntent.getBroadcast(this, 2, finishIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // These are indices into the addAction order below: pause/play is added first and stop
        // second. Reordering the addAction calls changes what the compact view shows.
        int ICON_PAUSE_PLAY = 0;
        int ICON_FINISH = 1;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(R.string.notification_title))
                .setContentText(getText(R.string.notification_text))
                .setTicker(getText(R.string.notification_ticker))
                .setColor(ContextCompat.getColor(this, R.color.notificationBackground))
                .setColorized(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent)
                .addAction(actionIcon, actionName, pausePlayPendingIntent)
                .addAction(R.drawable.ic_stop, getText(R.string.label_action_stop), finishPendingIntent);

        // The media style is skipped on Huawei devices running Android 5.x
        if (!isHuaweiLollipop()) {
            MediaStyle mediaStyle = new MediaStyle();
            mediaStyle.setShowActionsInCompactView(ICON_PAUSE_PLAY, ICON_FINISH);
            notificationBuilder.setStyle(mediaStyle);
        }

        // Reusing id 1 replaces the current notification instead of adding a new one.
        startForeground(1, notificationBuilder.build());
    }

    private void removeNotification() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    /**
     * Shifts every player's volume by value, clamped at 0. The timer posts it to the main thread,
     * where the players are made; exceptions are swallowed while players may be changing.
     */
    private void changeVolumes(int value) {
        try {
            if (players != null && players.size() > 0) {
                for (int i = 0; i < players.size(); i++) {
                    int newVolume = players.get(players.keyAt(i)).getVolume() + value;
                    if (newVolume < 0) {
                        newVolume = 0;
                    }

                    players.get(players.keyAt(i)).setVolume(newVolume);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when oldSoundId has no player. Otherwise the old player is stopped and removed,
     * and a new player is created with the current paused state and power-saving setting, then
     * stored under newSoundId.
     */
    public void replacePlayer(int oldSoundId, int newSoundId, int volume) {
        if (players.get(oldSoundId) != null) {
            players.get(oldSoundId).stop();
            players.remove(oldSoundId);

            SoundPlayer player = SoundPlayerFactory.create(getApplicationContext(), RainApplication.preferences.isPowerSavingEnabled(), newSoundId, volume, paused);
            players.append(newSoundId, player);
        }
    }

    public SparseArray<SoundPlayer> getPlayers() {
        return players;
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * With setPaused false, all players are paused but the paused flag is left as it was, so the
     * notification action and the state of new players follow the old value.
     */
    public void pausePlayback(boolean setPaused) {
        for (int i = 0; i < players.size(); i++) {
            players.get(players.keyAt(i)).pause();
        }

        if (setPaused) {
            paused = true;
        }

        showNotification();
    }

    public void resumePlayback(boolean setPaused) {
        for (int i = 0; i < players.size(); i++) {
            players.get(players.keyAt(i)).play();
        }

        if (setPaused) {
            paused = false;
        }

        showNotification();
    }

    /**
     * cancel stops future runs; a volume step already posted to the main thread can still run once
     * afterwards.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            timerRunning = false;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The notification is shown only when the first player is added; later additions rely on it
     * already being up.
     */
    public void addPlayer(int resId, int volume) {
        SoundPlayer player = SoundPlayerFactory.create(getApplicationContext(), RainApplication.preferences.isPowerSavingEnabled(), resId, volume, paused);
        if (players.size() == 0) {
            players.append(resId, player);
            showNotification();
        } else {
            players.append(resId, player);
        }
    }

    public void removePlayer(int resId) {
        if (players.get(resId) != null) {
            players.get(resId).stop();
        }
        // Removing an id that is not present does nothing, but the empty check below still runs.
        players.remove(resId);
        if (players.size() == 0) {
            removeNotification();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        stopTimer();
        if (players != null && players.size() != 0) {
            for (int i = 0; i < players.size(); i++) {
                players.get(players.keyAt(i)).stop();
            }

            players.clear();
            players = null;
        }
        removeNotification();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    /**
     * timerRunning is set even when fadeOutMillis is 0 or less, in which case no timer is created.
     */
    public void startTimer(int fadeOutMillis) {
        timerRunning = true;
        if (fadeOutMillis > 0) {
            // Created as a daemon thread, so the timer does not keep the process alive on its own.
            timer = new Timer(true);
            final Handler mainThread = new Handler(Looper.getMainLooper());

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            changeVolumes(-1);
                        }
                    });
                }
            };

            // Lower every volume by one step per period so the loudest sound reaches zero after fadeOutMillis
            int maxVolume = getMaxVolume();
            // When there are no players or all volumes are already 0, nothing is scheduled.
            if (maxVolume > 0) {
                // For example, a fadeOutMillis of 20000 with a loudest volume of 75 gives a period
                // of 266 ms by integer division, and 75 steps take about 19,950 ms. A
                // fadeOutMillis of 50 with the same volume gives 0, which is raised to 1 ms.
                int period = fadeOutMillis / maxVolume;
                timer.schedule(timerTask, period == 0 ? 1 : period, period == 0 ? 1 : period);
            }
        }
    }

    public void setPlayerVolume(int resId, int volume) {
        // Unknown ids, and calls made after onDestroy, are ignored.
        if (players == null || players.size() == 0 || players.get(resId) == null) {
            return;
        }

        players.get(resId).setVolume(volume);
    }
}
