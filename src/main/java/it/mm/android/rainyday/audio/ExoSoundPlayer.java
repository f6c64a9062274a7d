package it.mm.android.rainyday.audio;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import e.a.b.b.d2.e0;
import e.a.b.b.d2.s;
import e.a.b.b.q1;

import it.mm.android.rainyday.RainApplication;

/**
 * Plays one raw resource in an endless loop, wrapping the source in s.
 */
public class ExoSoundPlayer implements SoundPlayer {
    private final q1 player;
    private RawResourceDataSource dataSource;
    private int volume;

    public ExoSoundPlayer(Context appContext, int resourceId, int volume, boolean paused) {

        this.volume = volume;
        player = new q1.b(appContext).w();
        try {
            DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(resourceId));
            dataSource = new RawResourceDataSource(appContext);
            // The data source is opened once here and the factory always returns this same
            // instance.
            dataSource.open(dataSpec);

            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return dataSource;
                }
            };

            e0 audioSource = new e0.b(factory, e.a.b.b.a2.l0.d_2.d).a(dataSource.l());
            s loopingSource = new s(audioSource);

            player.W(loopingSource);
            player.f0(VolumeCurve.toScale(volume));

            // If creation throws, the player exists but has no source, and later calls act on it
            // unprepared.
            if (!paused)
                play();
        } catch (Exception e) {
            RainApplication.analytics.logEvent("errors_mp", "Exception on creation SimpleExoPlayer: " + e.getMessage());
        }
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        player.f0(VolumeCurve.toScale(volume));
    }

    @Override
    public int getVolume() {
        return volume;
    }

    @Override
    public void play() {
        player.d0(true);
    }

    @Override
    public void pause() {
        player.d0(false);
    }

    @Override
    public void stop() {
        player.k();
        player.Y();
    }
}
