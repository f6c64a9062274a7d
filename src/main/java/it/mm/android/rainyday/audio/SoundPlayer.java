/*
 * Playback controls shared by both loop player types: integer volume, play, pause and a final
 * stop.
 */
package it.mm.android.rainyday.audio;

public interface SoundPlayer {
    void setVolume(int volume);

    int getVolume();

    void play();

    void pause();

    void stop();
}
