/*
 * Implements SoundPlayer with framework MediaPlayers, looping a raw resource by chaining a current
 * player to a prepared next one. The constructor creates currentPlayer and registers a prepared
 * listener that sets the volume, starts playback unless paused, and calls prepareNextPlayer. The
 * next player's own listener links it with setNextMediaPlayer and installs completionListener.
 * Each completion releases the finished player, promotes nextPlayer and prepares a new one.
 * Exceptions and null players are logged to analytics instead of being thrown.
 */
package it.mm.android.rainyday.audio;

import android.content.Context;
import android.media.MediaPlayer;

import it.mm.android.rainyday.RainApplication;

public class LoopPlayer implements SoundPlayer {
    private final Context context;
    private final int resourceId;
    private int volume;

    /**
     * Cached scale read by the prepared listeners, so a setVolume call made before they run is
     * still applied.
     */
    private float volumeScale;
    private MediaPlayer currentPlayer;
    /**
     * Null until prepareNextPlayer runs, and null again when MediaPlayer.create fails or stop()
     * clears it.
     */
    private MediaPlayer nextPlayer = null;

    public LoopPlayer(Context context, int resourceId, int volume, final boolean paused) {

        this.context = context;
        this.resourceId = resourceId;
        this.volume = volume;
        volumeScale = VolumeCurve.toScale(volume);

        // MediaPlayer.create returns null on failure; the null is then only logged, and play,
        // pause, setVolume and stop skip the player through their null checks.
        currentPlayer = MediaPlayer.create(context, resourceId);
        if (currentPlayer != null) {
            currentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        currentPlayer.setVolume(volumeScale, volumeScale);
                        if (!paused) currentPlayer.start();
                    } catch (Exception e) {
                        RainApplication.analytics.logEvent("errors_mp", "Exception on start: " + e.getMessage());
                    }
                    prepareNextPlayer();
                }
            });
        } else {
            RainApplication.analytics.logEvent("errors_mp", "Current player is null");
        }
    }

    // Chains a second player so playback loops without a gap
    private void prepareNextPlayer() {
        // Each call replaces the nextPlayer reference with a newly created instance.
        nextPlayer = MediaPlayer.create(context, resourceId);
        if (nextPlayer != null) {
            nextPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    try {
                        nextPlayer.setVolume(volumeScale, volumeScale);
                        // The completion listener is attached only after the next player is
                        // linked, so onCompletion runs with a nextPlayer that was already
                        // prepared.
                        currentPlayer.setNextMediaPlayer(nextPlayer);
                        currentPlayer.setOnCompletionListener(completionListener);
                    } catch (Exception e) {
                        RainApplication.analytics.logEvent("errors_mp", "Exception on createNextMediaPlayer: " + e.getMessage());
                    }
                }
            });
        } else {
            RainApplication.analytics.logEvent("errors_mp", "Next player is null");
        }
    }

    /**
     * The argument is the player that just finished; it is released before nextPlayer, already
     * started by the framework, becomes currentPlayer, and then a new follow-up player is
     * prepared.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
            currentPlayer = nextPlayer;
            prepareNextPlayer();
        }
    };

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        // Both players are updated so the one about to take over plays at the new level instead of
        // the old one.
        volumeScale = VolumeCurve.toScale(volume);
        try {
            if (currentPlayer != null) {
                currentPlayer.setVolume(volumeScale, volumeScale);
            }

            if (nextPlayer != null) {
                nextPlayer.setVolume(volumeScale, volumeScale);
            }
        } catch (Exception e) {
            RainApplication.analytics.logEvent("errors_mp", "Exception on update volume: " + e.getMessage());
        }
    }

    @Override
    public int getVolume() {
        return volume;
    }

    @Override
    public void play() {
        try {
            if (currentPlayer != null) {
                // start() is skipped when the player is already playing, which avoids restarting
                // it.
                if (!currentPlayer.isPlaying())
                    currentPlayer.start();
            }
        } catch (Exception e) {
            RainApplication.analytics.logEvent("errors_mp", "Exception on play: " + e.getMessage());
        }
    }

    @Override
    public void pause() {
        try {
            if (currentPlayer != null) {
                if (currentPlayer.isPlaying()) {
                    currentPlayer.pause();
                }
            }
        } catch (Exception e) {
            RainApplication.analytics.logEvent("errors_mp", "Exception on pause: " + e.getMessage());
        }
    }

    @Override
    public void stop() {
        // Both references are released and set to null, so later calls to play, pause and
        // setVolume do nothing.
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.release();
                currentPlayer = null;
            }

            if (nextPlayer != null) {
                nextPlayer.release();
                nextPlayer = null;
            }
        } catch (Exception e) {
            RainApplication.analytics.logEvent("errors_mp", "Exception on stop: " + e.getMessage());
        }
    }
}
