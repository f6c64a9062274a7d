/*
 * Static tables of Android resource ids used to look up scenes, sounds and control views by index.
 * Four scene arrays each hold 22 entries in the same scene order, so one index selects a portrait
 * background, a landscape background, a preview image and a rain sound that share a scene name.
 * The thunder and music groups each have six three-slot arrays, where index i holds the button,
 * lock, volume, bar and title view ids and the sound for slot i+1. Each getter returns its array
 * itself and not a copy.
 */
package it.mm.android.rainyday;

public class RainResources {
    /**
     * Portrait backgrounds. Adding or reordering a scene means changing all four scene arrays at
     * the same position, or indexes will point to mismatched resources.
     */
    private static final int[] backgroundImages = {
            R.drawable.bg_morning_rain,
            R.drawable.bg_umbrella,
            R.drawable.bg_under_trees,
            R.drawable.bg_leaves,
            R.drawable.bg_tent,
            R.drawable.bg_street,
            R.drawable.bg_backyard,
            R.drawable.bg_puddles,
            R.drawable.bg_window,
            R.drawable.bg_heavy_rain,
            R.drawable.bg_tin_roof,
            R.drawable.bg_light_rain,
            R.drawable.bg_roof,
            R.drawable.bg_park,
            R.drawable.bg_hailstorm,
            R.drawable.bg_sidewalk,
            R.drawable.bg_night,
            R.drawable.bg_city,
            R.drawable.bg_skylight,
            R.drawable.bg_tropical_storm,
            R.drawable.bg_walk,
            R.drawable.bg_forest
    };

    /**
     * Landscape counterparts, in the same order as backgroundImages.
     */
    private static final int[] landscapeBackgrounds = {
            R.drawable.bg_morning_rain_landscape,
            R.drawable.bg_umbrella_landscape,
            R.drawable.bg_under_trees_landscape,
            R.drawable.bg_leaves_landscape,
            R.drawable.bg_tent_landscape,
            R.drawable.bg_street_landscape,
            R.drawable.bg_backyard_landscape,
            R.drawable.bg_puddles_landscape,
            R.drawable.bg_window_landscape,
            R.drawable.bg_heavy_rain_landscape,
            R.drawable.bg_tin_roof_landscape,
            R.drawable.bg_light_rain_landscape,
            R.drawable.bg_roof_landscape,
            R.drawable.bg_park_landscape,
            R.drawable.bg_hailstorm_landscape,
            R.drawable.bg_sidewalk_landscape,
            R.drawable.bg_night_landscape,
            R.drawable.bg_city_landscape,
            R.drawable.bg_skylight_landscape,
            R.drawable.bg_tropical_storm_landscape,
            R.drawable.bg_walk_landscape,
            R.drawable.bg_forest_landscape
    };

    /**
     * Declared as Integer[] rather than int[], which is the icon array type the PreviewAdapter
     * constructor accepts. The order matches the other scene arrays.
     */
    private static final Integer[] previewImages = {
            R.drawable.bg_morning_rain_preview,
            R.drawable.bg_umbrella_preview,
            R.drawable.bg_under_trees_preview,
            R.drawable.bg_leaves_preview,
            R.drawable.bg_tent_preview,
            R.drawable.bg_street_preview,
            R.drawable.bg_backyard_preview,
            R.drawable.bg_puddles_preview,
            R.drawable.bg_window_preview,
            R.drawable.bg_heavy_rain_preview,
            R.drawable.bg_tin_roof_preview,
            R.drawable.bg_light_rain_preview,
            R.drawable.bg_roof_preview,
            R.drawable.bg_park_preview,
            R.drawable.bg_hailstorm_preview,
            R.drawable.bg_sidewalk_preview,
            R.drawable.bg_night_preview,
            R.drawable.bg_city_preview,
            R.drawable.bg_skylight_preview,
            R.drawable.bg_tropical_storm_preview,
            R.drawable.bg_walk_preview,
            R.drawable.bg_forest_preview
    };

    /**
     * Raw rain sound ids in scene order. The trailing comma is allowed in a Java array initializer
     * and adds no element, so this array also has 22 entries.
     */
    private static final int[] rainSounds = {
            R.raw.rain_morning_rain,
            R.raw.rain_umbrella,
            R.raw.rain_under_trees,
            R.raw.rain_leaves,
            R.raw.rain_tent,
            R.raw.rain_street,
            R.raw.rain_backyard,
            R.raw.rain_puddles,
            R.raw.rain_window,
            R.raw.rain_heavy,
            R.raw.rain_tin_roof,
            R.raw.rain_light,
            R.raw.rain_roof,
            R.raw.rain_park,
            R.raw.rain_hailstorm,
            R.raw.rain_sidewalk,
            R.raw.rain_night,
            R.raw.rain_city,
            R.raw.rain_skylight,
            R.raw.rain_tropical_storm,
            R.raw.rain_walk,
            R.raw.rain_forest,
    };

    /**
     * Thunder view ids for slots 1 to 3. These are index-aligned with the lock, volume, bar, title
     * and sound arrays that follow.
     */
    private static final int[] thunderButtons = {R.id.btnThunder1, R.id.btnThunder2, R.id.btnThunder3};
    private static final int[] thunderLockButtons = {R.id.lockBtnThunder1, R.id.lockBtnThunder2, R.id.lockBtnThunder3};
    private static final int[] thunderVolumeButtons = {R.id.volBtnThunder1, R.id.volBtnThunder2, R.id.volBtnThunder3};
    private static final int[] thunderBarButtons = {R.id.barBtnThunder1, R.id.barBtnThunder2, R.id.barBtnThunder3};
    private static final int[] thunderTitleButtons = {R.id.titleBtnThunder1, R.id.titleBtnThunder2, R.id.titleBtnThunder3};
    /**
     * Index 0 to 2 gives the sound played by btnThunder1 to btnThunder3.
     */
    private static final int[] thunderSounds = {R.raw.thunder, R.raw.thunder_strong, R.raw.thunder_distant};

    /**
     * Music view ids for slots 1 to 3, aligned by index with the four music view arrays below and
     * musicSounds.
     */
    private static final int[] musicButtons = {R.id.btnMusic1, R.id.btnMusic2, R.id.btnMusic3};
    private static final int[] musicLockButtons = {R.id.lockBtnMusic1, R.id.lockBtnMusic2, R.id.lockBtnMusic3};
    private static final int[] musicVolumeButtons = {R.id.volBtnMusic1, R.id.volBtnMusic2, R.id.volBtnMusic3};
    private static final int[] musicBarButtons = {R.id.barBtnMusic1, R.id.barBtnMusic2, R.id.barBtnMusic3};
    private static final int[] musicTitleButtons = {R.id.titleBtnMusic1, R.id.titleBtnMusic2, R.id.titleBtnMusic3};
    private static final int[] musicSounds = {R.raw.music_piano, R.raw.music_jazz, R.raw.music_piano_violin};


    /**
     * Because the shared static array is returned, a caller writing into it changes the table for
     * every later caller.
     */
    public static int[] getMusicBarButtons() {
        return musicBarButtons;
    }

    public static int[] getMusicButtons() {
        return musicButtons;
    }

    public static int[] getMusicLockButtons() {
        return musicLockButtons;
    }

    public static int[] getMusicSounds() {
        return musicSounds;
    }

    public static int[] getMusicTitleButtons() {
        return musicTitleButtons;
    }

    public static int[] getMusicVolumeButtons() {
        return musicVolumeButtons;
    }

    public static int[] getBackgroundImages() {
        return backgroundImages;
    }

    public static int[] getLandscapeBackgrounds() {
        return landscapeBackgrounds;
    }

    /**
     * Returned boxed so it can be passed directly where an Integer[] is required.
     */
    public static Integer[] getPreviewImages() {
        return previewImages;
    }

    public static int[] getRainSounds() {
        return rainSounds;
    }

    public static int[] getThunderBarButtons() {
        return thunderBarButtons;
    }

    public static int[] getThunderButtons() {
        return thunderButtons;
    }

    public static int[] getThunderLockButtons() {
        return thunderLockButtons;
    }

    public static int[] getThunderSounds() {
        return thunderSounds;
    }

    public static int[] getThunderTitleButtons() {
        return thunderTitleButtons;
    }

    public static int[] getThunderVolumeButtons() {
        return thunderVolumeButtons;
    }
}
