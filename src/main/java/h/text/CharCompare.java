package h.text;

import kotlin.text.CharsKt;

final class CharCompare {
    /**
     * Equal characters match; with ignoreCase, so do characters that are equal once upper- or
     * lower-cased.
     */
    static boolean equalChars(char first, char second, boolean ignoreCase) {
        return CharsKt.equals(first, second, ignoreCase);
    }
}
