/*
 * Implements SoundPlayer on top of ExoPlayer. The constructor opens a raw resource, wraps it in a
 * progressive source parsed as WAV and then in a looping source, prepares the player, and starts
 * it unless paused is set. The volume is kept as an integer and converted through
 * VolumeCurve.toScale before it reaches the player. stop() also releases the player, so the
 * instance is finished after that call.
 */
package it.mm.android.rainyday.audio;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import it.mm.android.rainyday.RainApplication;

/**
 * Plays one raw resource in an endless loop, wrapping the source in LoopingMediaSource.
 */
public class ExoSoundPlayer implements SoundPlayer {
    private final SimpleExoPlayer player;
    /**
     * Opened once in the constructor; the factory below hands back this same opened instance
     * instead of creating a new one.
     */
    private RawResourceDataSource dataSource;
    /**
     * Keeps the last integer volume for getVolume, since the player itself only holds the scaled
     * float.
     */
    private int volume;

    public ExoSoundPlayer(Context appContext, int resourceId, int volume, boolean paused) {

        this.volume = volume;
        player = new SimpleExoPlayer.Builder(appContext).build();
        // Any failure while opening or preparing is logged to analytics and swallowed. The object
        // still exists, but its player may have no source to play.
        try {
            DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resourceId));
            dataSource = new RawResourceDataSource(appContext);
            dataSource.open(dataSpec);

            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return dataSource;
                }
            };

            // Only WavExtractor.FACTORY is supplied, so the raw resource must be a WAV file to be
            // parsed.
            ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(factory, WavExtractor.FACTORY).createMediaSource(MediaItem.fromUri(dataSource.getUri()));
            LoopingMediaSource loopingSource = new LoopingMediaSource(audioSource);

            player.prepare(loopingSource);
            player.setVolume(VolumeCurve.toScale(volume));

            // With paused set, the player is prepared but not started; a later play() starts it.
            if (!paused)
                play();
        } catch (Exception e) {
            RainApplication.analytics.logEvent("errors_mp", "Exception on creation SimpleExoPlayer: " + e.getMessage());
        }
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        player.setVolume(VolumeCurve.toScale(volume));
    }

    @Override
    public int getVolume() {
        return volume;
    }

    @Override
    public void play() {
        // play and pause only toggle playWhenReady, so playback begins once the player has
        // buffered enough data.
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        // Release follows stop, which frees the decoder and other resources; no further calls
        // should be made on this instance.
        player.stop();
        player.release();
    }
}
