package it.mm.android.rainyday.audio;

public class VolumeCurve {
    // Maps a linear 0-100 volume to a logarithmic player scale
    public static float toScale(int volume) {
        // For example 50 gives about 0.15, 0 gives 0 and 100 gives 1.
        return volume == 100 ? 1 : 1 - ((float) Math.log(100 - volume) / (float) Math.log(100));
    }

}
