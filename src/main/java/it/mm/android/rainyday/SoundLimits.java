package it.mm.android.rainyday;

public class SoundLimits {
    /**
     * The endless pager's virtual page count: the number of rain sounds × 100.
     */
    public static final int virtualPageCount = RainResources.getRainSounds().length * 50 * 2;
}
