/*
 * Chooses the player type: powerSavingMode gives a MediaPlayer-based LoopPlayer, and otherwise an
 * ExoSoundPlayer is built. Each choice is logged to analytics under "player_v2" before the player
 * is constructed.
 */
package it.mm.android.rainyday.audio;

import android.content.Context;

import it.mm.android.rainyday.RainApplication;

public class SoundPlayerFactory {
    public static SoundPlayer create(Context appContext, boolean powerSavingMode, int resourceId, int volume, boolean paused) {
        if (powerSavingMode) {
            RainApplication.analytics.logEvent("player_v2", "LoopMediaPlayer");
            return new LoopPlayer(appContext, resourceId, volume, paused);
        } else {
            RainApplication.analytics.logEvent("player_v2", "MyExoPlayer");
            return new ExoSoundPlayer(appContext, resourceId, volume, paused);
        }
    }
}
