/*
 * Reads and writes the app's settings in the default SharedPreferences, with one fixed key per
 * setting and a default supplied by each getter when the key is absent. Every setter puts a single
 * value through the shared editor and calls apply(), so the change is visible to later reads
 * through prefs at once and is written to disk in the background. Reward times are stored as epoch
 * milliseconds and checked by isWithinDay, where a stored 0 means no reward was ever granted.
 */
package it.mm.android.rainyday;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {

    private final SharedPreferences prefs;
    /**
     * Created once from prefs and reused by every setter; each setter applies right after its own
     * put, so no two settings are ever committed together.
     */
    private final SharedPreferences.Editor editor;

    public AppSettings(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = prefs.edit();
    }

    /**
     * Returns true while the current time is at most 86,400,000 ms (24 hours) after
     * rewardTimestamp. For example, a reward stored at 1,000 stays active until 86,401,000. A
     * timestamp of 0 gives false, and a timestamp in the future also counts as active.
     */
    private boolean isWithinDay(long rewardTimestamp) {
        if (rewardTimestamp == 0) {
            return false;
        }

        long currentTimestamp = System.currentTimeMillis();
        long oneDayTimestamp = rewardTimestamp + 86400000L;

        return currentTimestamp <= oneDayTimestamp;
    }

    protected void setRainVolume(int volume) {
        editor.putInt("rainVolume", volume);
        editor.apply();
    }

    protected void setFavoritesRewardTime(long timestamp) {
        editor.putLong("timestamp_reward_favorites", timestamp);
        editor.apply();
    }

    /**
     * Unlike the favorites reward, the caller supplies the key here, so one timestamp can be kept
     * per key in the same store.
     */
    protected void setSoundRewardTime(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    protected void setThunderVolume(int volume) {
        editor.putInt("thunderVolume", volume);
        editor.apply();
    }

    protected int getMusicVolume() {
        // Defaults when unset: 75 here, 50 for rain and 75 for thunder.
        return prefs.getInt("musicVolume", 75);
    }

    protected int getRainVolume() {
        return prefs.getInt("rainVolume", 50);
    }

    protected int getThunderVolume() {
        return prefs.getInt("thunderVolume", 75);
    }

    protected boolean isAdPersonalized() {
        return prefs.getBoolean("is_ad_personalized", true);
    }

    protected boolean isRatingDialogEnabled() {
        return prefs.getBoolean("is_alert_rating_enabled", true);
    }

    protected boolean isTimerDuration() {
        return prefs.getBoolean("is_duration_timer", true);
    }

    protected boolean isEuropeanUser() {
        return prefs.getBoolean("is_european_user", false);
    }

    public boolean isPowerSavingMessageClosed() {
        return prefs.getBoolean("is_msg_power_saving_shown", false);
    }

    public boolean isNightMode() {
        return prefs.getBoolean("is_night_mode", false);
    }

    public boolean isPowerSavingEnabled() {
        return prefs.getBoolean("is_power_saving_enabled", false);
    }

    public boolean isPremium() {
        return prefs.getBoolean("is_premium", false);
    }

    public boolean isFavoritesRewardActive() {
        // The default of 0 makes the reward inactive until setFavoritesRewardTime has stored a
        // real time.
        long rewardTimestamp = prefs.getLong("timestamp_reward_favorites", 0);
        return isWithinDay(rewardTimestamp);
    }

    protected int getFadeOut() {
        // Falls back to 20000 when no fade-out has been saved.
        return prefs.getInt("defFadeOut", 20000);
    }

    /**
     * Splits the stored total minutes into {hours, minutes} by integer division and remainder. For
     * example, 135 gives {2, 15}, and the unset default of 0 gives {0, 0}.
     */
    protected int[] getTimerPickerValues() {
        int hours, minutes;
        int timerMinutes = prefs.getInt("timer_minutes", 0);
        hours = timerMinutes / 60;
        minutes = timerMinutes % 60;

        return new int[]{hours, minutes};
    }

    protected void setFadeOut(int fadeOut) {
        editor.putInt("defFadeOut", fadeOut);
        editor.apply();
    }

    protected void setTimerMinutes(int timerMinutes) {
        editor.putInt("timer_minutes", timerMinutes);
        editor.apply();
    }

    protected void setAdPersonalized(boolean isPersonalized) {
        editor.putBoolean("is_ad_personalized", isPersonalized);
        editor.apply();
    }

    protected void setRatingDialogEnabled(boolean alertEnabled) {
        editor.putBoolean("is_alert_rating_enabled", alertEnabled);
        editor.apply();
    }

    protected void setTimerDuration(boolean durationTimer) {
        editor.putBoolean("is_duration_timer", durationTimer);
        editor.apply();
    }

    protected void setEuropeanUser(boolean isEuropean) {
        editor.putBoolean("is_european_user", isEuropean);
        editor.apply();
    }

    protected void setPowerSavingMessageClosed(boolean msgShown) {
        editor.putBoolean("is_msg_power_saving_shown", msgShown);
        editor.apply();
    }

    protected void setMusicVolume(int volume) {
        editor.putInt("musicVolume", volume);
        editor.apply();
    }

    protected void setNightMode(boolean nightMode) {
        editor.putBoolean("is_night_mode", nightMode);
        editor.apply();
    }

    protected void setPowerSavingEnabled(boolean isEnabled) {
        editor.putBoolean("is_power_saving_enabled", isEnabled);
        editor.apply();
    }

    public void setPremium(boolean isPremium) {
        editor.putBoolean("is_premium", isPremium);
        editor.apply();
    }
}
