package it.mm.android.rainyday.audio;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Holds the views of one playback row together with its mutable play state; duration is fixed at
 * construction, while position and playing change as playback moves.
 */
public class PlaybackViewHolder {

    private final int duration;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView elapsedView;
    private final TextView totalTimeView;
    private final ImageView coverImage;
    private boolean playing = false;
    /**
     * Defaults to 0 until setPosition is called, so a new holder starts at the beginning.
     */
    private int position;

    public PlaybackViewHolder(ImageView playButton, SeekBar seekBar, TextView elapsedView, TextView totalTimeView, ImageView coverImage, int duration) {
        this.playButton = playButton;
        this.seekBar = seekBar;
        this.elapsedView = elapsedView;
        this.totalTimeView = totalTimeView;
        this.coverImage = coverImage;
        this.duration = duration;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public ImageView getPlayButton() {
        return playButton;
    }

    public int getDuration() {
        return duration;
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public TextView getElapsedView() {
        return elapsedView;
    }

    public TextView getTotalTimeView() {
        return totalTimeView;
    }

    public int getPosition() {
        return position;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * No range check against duration, so the caller keeps the value within the track length.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
