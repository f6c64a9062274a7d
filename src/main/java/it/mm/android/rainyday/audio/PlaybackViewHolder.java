package it.mm.android.rainyday.audio;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Holds the views of one sound control together with its mutable play state; the sound id is
 * fixed at construction, while volume and playing change as the user plays and drags.
 */
public class PlaybackViewHolder {

    private final int soundId;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView titleView;
    private final TextView volumeLabel;
    private final ImageView lockIcon;
    private boolean playing = false;
    /**
     * Defaults to 0 until setVolume is called, which marks a control that was never set.
     */
    private int volume;

    public PlaybackViewHolder(ImageView playButton, SeekBar seekBar, TextView titleView, TextView volumeLabel, ImageView lockIcon, int soundId) {
        this.playButton = playButton;
        this.seekBar = seekBar;
        this.titleView = titleView;
        this.volumeLabel = volumeLabel;
        this.lockIcon = lockIcon;
        this.soundId = soundId;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public ImageView getPlayButton() {
        return playButton;
    }

    public int getSoundId() {
        return soundId;
    }

    public ImageView getLockIcon() {
        return lockIcon;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getVolumeLabel() {
        return volumeLabel;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * No range check; the seek bars keep the value within 0..100.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }
}
