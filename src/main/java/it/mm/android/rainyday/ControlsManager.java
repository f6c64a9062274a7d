/*
 * Drives two groups of sound toggles on MainActivity, each made of a button, seek bar, volume
 * label, title and lock icon. The constructor finds each view through the parallel id arrays from
 * RainResources, wraps them in a PlaybackViewHolder keyed by button id, and records which button
 * each seek bar belongs to. A click starts or stops a sound through MainActivity.soundsService. It
 * requests audio focus when no player is running and abandons it when the last one stops. Starting
 * a control first stops the others in its group, so the click path leaves at most one control
 * playing per group. Seek listeners send volume changes to the service, and the show and hide
 * methods change view visibility per group.
 */
package it.mm.android.rainyday;

import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import it.mm.android.rainyday.audio.PlaybackViewHolder;

public class ControlsManager {
    /**
     * The six primary arrays are parallel: index i in each describes the same control. The
     * constructor loops over primaryButtonIds.length and indexes all of them with it.
     */
    private static final int[] primaryButtonIds = RainResources.getThunderButtons();
    private static final int[] primaryIconIds = RainResources.getThunderLockButtons();
    private static final int[] primaryValueIds = RainResources.getThunderVolumeButtons();
    private static final int[] primarySeekBarIds = RainResources.getThunderBarButtons();
    private static final int[] primaryDefaults = RainResources.getThunderSounds();
    private static final int[] primaryLabelIds = RainResources.getThunderTitleButtons();
    /**
     * The secondary arrays follow the same parallel-index rule as the primary ones.
     */
    private static final int[] secondaryButtonIds = RainResources.getMusicButtons();
    private static final int[] secondaryIconIds = RainResources.getMusicLockButtons();
    private static final int[] secondaryValueIds = RainResources.getMusicVolumeButtons();
    private static final int[] secondarySeekBarIds = RainResources.getMusicBarButtons();
    private static final int[] secondaryDefaults = RainResources.getMusicSounds();
    private static final int[] secondaryLabelIds = RainResources.getMusicTitleButtons();
    /**
     * Holder per primary control, keyed by button view id, which is also what click listeners
     * receive through v.getId().
     */
    private final SparseArray<PlaybackViewHolder> primaryControls;
    private final SparseArray<PlaybackViewHolder> secondaryControls;
    /**
     * Maps each seek bar id, in both groups, to its button id, so a seek listener can find the
     * holder from the SeekBar alone.
     */
    private final SparseIntArray seekBarToButtonIds;
    private final MainActivity activity;
    private final Resources resources;
    /**
     * Set when a click starts a primary control, and cleared when a click stops it or
     * resetActiveControls runs; read through isPrimaryActive.
     */
    private boolean primaryActive;
    private boolean secondaryActive;
    private Toast toast;
    /**
     * Seeded from the stored thunder volume, then changed only when a user finishes dragging a
     * primary seek bar, not by changes made in code.
     */
    private int primaryVolume;
    private int secondaryVolume;

    /**
     * Must run after MainActivity has inflated its layout, because every view here is fetched with
     * findViewById on it.
     */
    public ControlsManager(MainActivity mainActivity) {
        this.primaryActive = false;
        this.secondaryActive = false;
        this.primaryVolume = RainApplication.preferences.getThunderVolume();
        this.secondaryVolume = RainApplication.preferences.getMusicVolume();
        activity = mainActivity;
        resources = mainActivity.getResources();

        primaryControls = new SparseArray<>(primaryButtonIds.length);
        secondaryControls = new SparseArray<>(secondaryButtonIds.length);
        seekBarToButtonIds = new SparseIntArray(primaryButtonIds.length + secondaryButtonIds.length);

        for (int i = 0; i < primaryButtonIds.length; i++) {
            ImageView newButton = mainActivity.findViewById(primaryButtonIds[i]);
            newButton.setOnClickListener(primaryClickListener);
            SeekBar newSeekBar = mainActivity.findViewById(primarySeekBarIds[i]);
            // A maximum of 100 lets bar progress, the label text and the value passed to the
            // service share one 0–100 volume scale.
            newSeekBar.setMax(100);
            newSeekBar.setOnSeekBarChangeListener(primarySeekListener);
            TextView newTitle = mainActivity.findViewById(primaryLabelIds[i]);
            TextView newVolumeLabel = mainActivity.findViewById(primaryValueIds[i]);
            ImageView newLockIcon = mainActivity.findViewById(primaryIconIds[i]);
            PlaybackViewHolder controlHolder = new PlaybackViewHolder(newButton, newSeekBar, newTitle, newVolumeLabel, newLockIcon, primaryDefaults[i]);
            primaryControls.put(primaryButtonIds[i], controlHolder);
            // This entry is what lets primarySeekListener find the holder for the bar.
            seekBarToButtonIds.put(primarySeekBarIds[i], primaryButtonIds[i]);
        }

        for (int i = 0; i < secondaryButtonIds.length; i++) {
            ImageView secondaryButton = mainActivity.findViewById(secondaryButtonIds[i]);
            secondaryButton.setOnClickListener(secondaryClickListener);
            SeekBar secondarySeekBar = mainActivity.findViewById(secondarySeekBarIds[i]);
            secondarySeekBar.setMax(100);
            secondarySeekBar.setOnSeekBarChangeListener(secondarySeekListener);
            TextView newTitle = mainActivity.findViewById(secondaryLabelIds[i]);
            TextView secondaryVolumeLabel = mainActivity.findViewById(secondaryValueIds[i]);
            ImageView secondaryLockIcon = mainActivity.findViewById(secondaryIconIds[i]);
            PlaybackViewHolder controlHolder = new PlaybackViewHolder(secondaryButton, secondarySeekBar, newTitle, secondaryVolumeLabel, secondaryLockIcon, secondaryDefaults[i]);
            secondaryControls.put(secondaryButtonIds[i], controlHolder);
            seekBarToButtonIds.put(secondarySeekBarIds[i], secondaryButtonIds[i]);
        }
    }

    /**
     * Group 0 takes the stored thunder volume and group 1 the music volume; any other value keeps
     * 75. Example: holder volume 0 with stored thunder volume 40 sets label, bar and holder to 40.
     * A holder volume of 60 ignores the stored value.
     */
    private void activateControl(PlaybackViewHolder controller, int group) {
        int newVolume = 75;

        if (group == 0)
            newVolume = RainApplication.preferences.getThunderVolume();
        if (group == 1)
            newVolume = RainApplication.preferences.getMusicVolume();

        // Volume 0 means the control was never set, so it starts from the stored group volume; a
        // nonzero volume keeps the user's earlier one.
        if (controller.getVolume() == 0) {
            controller.getVolumeLabel().setText(String.valueOf(newVolume));
            controller.getSeekBar().setProgress(newVolume);
            controller.setVolume(newVolume);
        }

        // setActiveStyle sets the bar progress to the holder volume, so the progress read on the
        // next line matches it.
        setActiveStyle(controller.getPlayButton(), controller.getSeekBar(), controller.getVolumeLabel(), controller.getVolume());
        controller.setPlaying(true);
        // The sound is registered with the service at the bar's current progress, which is the
        // holder volume after setActiveStyle.
        MainActivity.soundsService.addPlayer(controller.getSoundId(), controller.getSeekBar().getProgress());
    }

    /**
     * Only playing controls are restyled and removed from the service, so calling this on a group
     * with nothing playing changes nothing.
     */
    private void deactivateAll(SparseArray<PlaybackViewHolder> controls, int[] buttonIds) {
        for (int buttonId : buttonIds) {
            PlaybackViewHolder buttonController = controls.get(buttonId);

            if (buttonController.isPlaying()) {
                setInactiveStyle(buttonController.getPlayButton(), buttonController.getSeekBar(), buttonController.getVolumeLabel());
                buttonController.setPlaying(false);
                MainActivity.soundsService.removePlayer(buttonController.getSoundId());
            }
        }
    }

    /**
     * Unlike deactivateAll, this stops the control without checking whether it is playing.
     */
    private void deactivateControl(PlaybackViewHolder controller) {
        setInactiveStyle(controller.getPlayButton(), controller.getSeekBar(), controller.getVolumeLabel());
        controller.setPlaying(false);
        MainActivity.soundsService.removePlayer(controller.getSoundId());
    }

    /**
     * Any exception from the listeners ends here and is logged and shown as a missing-service
     * error. The previous toast is cancelled so messages don't queue up.
     */
    private void showServiceError(Exception exception) {
        RainApplication.analytics.logEvent("errors", "no_service_running: " + exception.getMessage());
        if (toast != null) toast.cancel();
        toast = Toast.makeText(activity, R.string.error_no_service, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The click is logged under the view's resource entry name before any check, so refused clicks
     * are logged as well.
     */
    public View.OnClickListener primaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String resourceName = resources.getResourceEntryName(v.getId());
            RainApplication.analytics.logEvent("buttons", resourceName);

            try {
                // While focus is transiently lost the click changes nothing: a toast is shown and
                // the listener returns before invalidateOptionsMenu.
                if (activity.isTransientFocusLost()) {
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(activity, R.string.error_focus, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                PlaybackViewHolder controller = primaryControls.get(v.getId());

                if (controller.isPlaying()) {
                    deactivateControl(controller);
                    primaryActive = false;
                    // After stopping, audio focus is released only if the service has no players
                    // left, for example when the other group is silent.
                    if (!(MainActivity.soundsService.getPlayers().size() != 0))
                        activity.abandonAudioFocus();
                } else {
                    boolean canStart = true;
                    // Focus is requested only when nothing is playing; when another player already
                    // runs, starting proceeds without a new request.
                    if (!(MainActivity.soundsService.getPlayers().size() != 0))
                        canStart = activity.requestAudioFocus();
                    if (canStart) {
                        // Stops any other playing primary control first, so that activateControl
                        // leaves one sound in this group.
                        deactivateAll(primaryControls, primaryButtonIds);
                        activateControl(controller, 0);
                        primaryActive = true;
                    } else {
                        if (toast != null) toast.cancel();
                        toast = Toast.makeText(activity, R.string.error_focus, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                // Rebuilds the options menu after every handled click, whether the control
                // started, stopped or was refused for focus.
                activity.invalidateOptionsMenu();
            } catch (Exception exception) {
                showServiceError(exception);
            }
        }
    };

    /**
     * Mirrors primaryClickListener, but uses the secondary holders and ids and passes group 1,
     * which selects the stored music volume.
     */
    public View.OnClickListener secondaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String resourceName = resources.getResourceEntryName(v.getId());
            RainApplication.analytics.logEvent("buttons", resourceName);

            try {
                if (activity.isTransientFocusLost()) {
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(activity, R.string.error_focus, Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                PlaybackViewHolder controller = secondaryControls.get(v.getId());

                if (controller.isPlaying()) {
                    deactivateControl(controller);
                    secondaryActive = false;
                    if (!(MainActivity.soundsService.getPlayers().size() != 0))
                        activity.abandonAudioFocus();
                } else {
                    boolean canStart = true;
                    if (!(MainActivity.soundsService.getPlayers().size() != 0))
                        canStart = activity.requestAudioFocus();
                    if (canStart) {
                        deactivateAll(secondaryControls, secondaryButtonIds);
                        activateControl(controller, 1);
                        secondaryActive = true;
                    } else {
                        if (toast != null) toast.cancel();
                        toast = Toast.makeText(activity, R.string.error_focus, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                activity.invalidateOptionsMenu();
            } catch (Exception exception) {
                showServiceError(exception);
            }
        }
    };

    /**
     * One listener instance serves every primary bar. Its fields cache the holder, sound id and
     * label of the bar being handled: onStartTrackingTouch fills them for user drags, and
     * onProgressChanged fills them for changes made in code.
     */
    public SeekBar.OnSeekBarChangeListener primarySeekListener = new SeekBar.OnSeekBarChangeListener() {
        PlaybackViewHolder controller;
        TextView volumeLabel;
        int soundId;

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                if (!fromUser) {
                    int buttonId = seekBarToButtonIds.get(seekBar.getId());
                    controller = primaryControls.get(buttonId);
                    soundId = controller.getSoundId();
                    volumeLabel = controller.getVolumeLabel();
                }

                // Every progress change, whether from the user or from code, is sent to the
                // service at once.
                MainActivity.soundsService.setPlayerVolume(soundId, progress);

                // Programmatic changes store the volume; user drags update only the label until
                // the touch ends.
                if (!fromUser)
                    controller.setVolume(seekBar.getProgress());
                else volumeLabel.setText(String.valueOf(progress));
            } catch (Exception exception) {
                showServiceError(exception);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            int buttonId = seekBarToButtonIds.get(seekBar.getId());
            controller = primaryControls.get(buttonId);
            soundId = controller.getSoundId();
            volumeLabel = controller.getVolumeLabel();
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            controller.setVolume(seekBar.getProgress());
            // Only here does the group volume change, so the value returned by getPrimaryVolume is
            // the last one a user released.
            primaryVolume = seekBar.getProgress();
        }
    };

    /**
     * Same caching and update rules as primarySeekListener, applied to the secondary holders and
     * secondaryVolume.
     */
    public SeekBar.OnSeekBarChangeListener secondarySeekListener = new SeekBar.OnSeekBarChangeListener() {
        PlaybackViewHolder controller;
        TextView volumeLabel;
        int soundId;

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                if (!fromUser) {
                    int buttonId = seekBarToButtonIds.get(seekBar.getId());
                    controller = secondaryControls.get(buttonId);
                    soundId = controller.getSoundId();
                    volumeLabel = controller.getVolumeLabel();
                }

                MainActivity.soundsService.setPlayerVolume(soundId, progress);

                if (!fromUser)
                    controller.setVolume(seekBar.getProgress());
                else volumeLabel.setText(String.valueOf(progress));
            } catch (Exception exception) {
                showServiceError(exception);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            int buttonId = seekBarToButtonIds.get(seekBar.getId());
            controller = secondaryControls.get(buttonId);
            soundId = controller.getSoundId();
            volumeLabel = controller.getVolumeLabel();
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            controller.setVolume(seekBar.getProgress());
            secondaryVolume = seekBar.getProgress();
        }
    };

    /**
     * The on-colour depends on night mode, while setInactiveStyle uses one off-colour in both
     * modes. Seek bar and label may be null and are then skipped. Setting progress here fires the
     * seek listener with fromUser false.
     */
    public void setActiveStyle(ImageView button, SeekBar seekBar, TextView volumeLabel, int volume) {
        button.setColorFilter(ContextCompat.getColor(activity, RainApplication.preferences.isNightMode() ? R.color.nm_btnOn : R.color.btnOn));
        button.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_buttons_on));

        if (seekBar != null) {
            seekBar.setProgress(volume);
            seekBar.setVisibility(View.VISIBLE);
        }

        if (volumeLabel != null) {
            volumeLabel.setText(String.valueOf(volume));
            volumeLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Button and title are always shown; label and bar reappear only for playing controls, which
     * matches setInactiveStyle hiding them for stopped ones. Lock icons are left as they are.
     */
    public void showSecondaryControls() {
        for (int buttonId : secondaryButtonIds) {
            secondaryControls.get(buttonId).getPlayButton().setVisibility(View.VISIBLE);
            secondaryControls.get(buttonId).getTitleView().setVisibility(View.VISIBLE);
            if (secondaryControls.get(buttonId).isPlaying()) {
                secondaryControls.get(buttonId).getVolumeLabel().setVisibility(View.VISIBLE);
                secondaryControls.get(buttonId).getSeekBar().setVisibility(View.VISIBLE);
            }
        }
    }

    public void showPrimaryControls() {
        for (int buttonId : primaryButtonIds) {
            primaryControls.get(buttonId).getPlayButton().setVisibility(View.VISIBLE);
            primaryControls.get(buttonId).getTitleView().setVisibility(View.VISIBLE);
            if (primaryControls.get(buttonId).isPlaying()) {
                primaryControls.get(buttonId).getVolumeLabel().setVisibility(View.VISIBLE);
                primaryControls.get(buttonId).getSeekBar().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops every playing control in each active group. Unlike the click path, it neither abandons
     * audio focus nor rebuilds the options menu.
     */
    public void resetActiveControls() {
        if (primaryActive) {
            deactivateAll(primaryControls, primaryButtonIds);
            primaryActive = false;
        }
        if (secondaryActive) {
            deactivateAll(secondaryControls, secondaryButtonIds);
            secondaryActive = false;
        }
    }

    public int getSecondaryVolume() { return secondaryVolume; }

    public int getPrimaryVolume() { return primaryVolume; }

    /**
     * Hides every view of each secondary control, whether it is playing or not.
     */
    public void hideSecondaryControls() {
        for (int i = 0; i < secondaryButtonIds.length; i++) {
            secondaryControls.get(secondaryButtonIds[i]).getPlayButton().setVisibility(View.GONE);
            secondaryControls.get(secondaryButtonIds[i]).getVolumeLabel().setVisibility(View.GONE);
            // The lock icon of the first control in each group stays visible; only the others
            // are hidden.
            if (i > 0) {
                secondaryControls.get(secondaryButtonIds[i]).getLockIcon().setVisibility(View.GONE);
            }
            secondaryControls.get(secondaryButtonIds[i]).getTitleView().setVisibility(View.GONE);
            secondaryControls.get(secondaryButtonIds[i]).getSeekBar().setVisibility(View.GONE);
        }
    }

    public void hidePrimaryControls() {
        for (int i = 0; i < primaryButtonIds.length; i++) {
            primaryControls.get(primaryButtonIds[i]).getPlayButton().setVisibility(View.GONE);
            primaryControls.get(primaryButtonIds[i]).getVolumeLabel().setVisibility(View.GONE);
            // The lock icon of the first control in each group stays visible; only the others
            // are hidden.
            if (i > 0) {
                primaryControls.get(primaryButtonIds[i]).getLockIcon().setVisibility(View.GONE);
            }
            primaryControls.get(primaryButtonIds[i]).getTitleView().setVisibility(View.GONE);
            primaryControls.get(primaryButtonIds[i]).getSeekBar().setVisibility(View.GONE);
        }
    }

    /**
     * Resolves a view id name in the app package. A name whose id belongs to neither group returns
     * without any change; otherwise only that control's lock icon is hidden.
     */
    public void hideControl(String controlName) {
        int currentId = resources.getIdentifier(controlName, "id", activity.getPackageName());

        SparseArray<PlaybackViewHolder> controls;

        if (primaryControls.get(currentId) != null) controls = primaryControls;
        else if (secondaryControls.get(currentId) != null) controls = secondaryControls;
        else return;

        controls.get(currentId).getLockIcon().setVisibility(View.GONE);
    }

    public boolean isSecondaryActive() { return secondaryActive; }

    public boolean isPrimaryActive() { return primaryActive; }

    /**
     * Only the styling changes here; the playing flag and the service player are left to the
     * caller.
     */
    public void setInactiveStyle(ImageView button, SeekBar seekBar, TextView volumeLabel) {
        button.setColorFilter(ContextCompat.getColor(activity, R.color.btnOff));
        button.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_buttons_off));

        if (seekBar != null) {
            seekBar.setVisibility(View.GONE);
        }

        if (volumeLabel != null) {
            volumeLabel.setVisibility(View.GONE);
        }
    }
}
