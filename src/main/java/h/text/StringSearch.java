package h.text;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

class StringSearch extends StringSearchBase {
    /**
     * Returns the last valid character index in this char sequence.
     */
    public static final int lastIndex(CharSequence text) {
        Intrinsics.checkParameterIsNotNull(text, "receiver$0");
        return text.length() - 1;
    }

    /**
     * Returns the index of the first occurrence of the specified [char] in this char sequence.
     *
     * @param ignoreCase `true` to ignore character case when matching a char.
     * @return An index of the first occurrence of [char] or -1 if none is found.
     */
    public static final int indexOfChar(CharSequence text, char ch, int startIndex, boolean ignoreCase) {
        Intrinsics.checkParameterIsNotNull(text, "receiver$0");
        // A case-sensitive search on a String goes straight to String.indexOf; every other case
        // goes through the general any-of search with a one-element array.
        return !ignoreCase && text instanceof String ?
                ((String)text).indexOf(ch, startIndex) :
                StringSearch.indexOfAny(text, new char[]{ch}, startIndex, ignoreCase);
    }

    // Bits 2 and 4 of the mask select the default start index and case sensitivity
    public static int indexOfChar$default(CharSequence text, char ch, int startIndex, boolean ignoreCase, int mask, Object marker) {
        // Bit 2 set forces start index 0 and bit 4 set forces case-sensitive matching; other bits
        // are ignored, as is the marker.
        return indexOfChar(text, ch, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) != 0 ? false : ignoreCase);
    }

    /**
     * Returns the index of the first occurrence of any of the specified [chars] in this char sequence.
     *
     * @param ignoreCase `true` to ignore character case when matching a char.
     * @return An index of the first occurrence of any of [chars] or -1 if none is found.
     */
    public static final int indexOfAny(CharSequence text, char[] chars, int startIndex, boolean ignoreCase) {
        Intrinsics.checkParameterIsNotNull(text, "receiver$0");
        Intrinsics.checkParameterIsNotNull(chars, "chars");
        // Same fast path as indexOfChar, so a single char on a String never reaches the
        // per-character loop.
        if (!ignoreCase && chars.length == 1 && text instanceof String) {
            return ((String)text).indexOf(ArraysKt.single(chars), startIndex);
        }

        // A negative start is clamped to 0, so -5 scans from the first character; a start past the
        // end skips the loop and returns -1.
        for (int index = RangesKt.coerceAtLeast(startIndex, 0); index <= lastIndex(text); ++index) {
            char charAtIndex = text.charAt(index);
            boolean matched = false;
            // Simple contains
            for (char candidate : chars) {
                // The assignment keeps the last comparison result, so matched is true only when
                // the inner loop broke on a hit.
                if ((matched = CharCompare.equalChars(candidate, charAtIndex, ignoreCase)))
                    break;
            }

            if (matched) {
                return index;
            }
            // Stops at the final index without another bound check; the result matches the -1
            // after the loop.
            if (index == lastIndex(text)) return -1;
        }

        return -1;
    }
}
