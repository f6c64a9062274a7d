package it.mm.android.rainyday;

public class SoundLimits {
    /**
     * The upper bound equals the number of rain sounds × 100.
     */
    public static final int maxVolume = RainResources.getRainSounds().length * 50 * 2;
}
