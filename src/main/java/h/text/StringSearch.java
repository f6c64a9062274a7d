package h.text;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

class StringSearch extends StringSearchBase {
    /**
     * Returns the last valid character index in this char sequence.
     */
    public static final int lastIndex(CharSequence $this$lastIndex) {
        Intrinsics.checkParameterIsNotNull($this$lastIndex, "receiver$0");
        return $this$lastIndex.length() - 1;
    }

    /**
     * Returns the index of the first occurrence of the specified [char] in this char sequence.
     *
     * @param ignoreCase `true` to ignore character case when matching a char.
     * @return An index of the first occurrence of [char] or -1 if none is found.
     */
    public static final int indexOfChar(CharSequence $this$indexOf, char ch, int startIndex, boolean ignoreCase) {
        Intrinsics.checkParameterIsNotNull($this$indexOf, "receiver$0");
        // A case-sensitive search on a String goes straight to String.indexOf; every other case
        // goes through the general any-of search with a one-element array.
        return !ignoreCase && $this$indexOf instanceof String ?
                ((String)$this$indexOf).indexOf(ch, startIndex) :
                StringSearch.indexOfAny($this$indexOf, new char[]{ch}, startIndex, ignoreCase);
    }

    // Bits 2 and 4 of the mask select the default start index and case sensitivity
    public static int indexOfChar$default(CharSequence $this$indexOf, char ch, int startIndex, boolean ignoreCase, int mask, Object marker) {
        // Bit 2 set forces start index 0 and bit 4 set forces case-sensitive matching; other bits
        // are ignored, as is the marker.
        return indexOfChar($this$indexOf, ch, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) != 0 ? false : ignoreCase);
    }

    /**
     * Returns the index of the first occurrence of any of the specified [chars] in this char sequence.
     *
     * @param ignoreCase `true` to ignore character case when matching a char.
     * @return An index of the first occurrence of any of [chars] or -1 if none is found.
     */
    public static final int indexOfAny(CharSequence $this$indexOfAny, char[] chars, int startIndex, boolean ignoreCase) {
        Intrinsics.checkParameterIsNotNull($this$indexOfAny, "receiver$0");
        Intrinsics.checkParameterIsNotNull(chars, "chars");
        // Same fast path as indexOfChar, so a single char on a String never reaches the
        // per-character loop.
        if (!ignoreCase && chars.length == 1 && $this$indexOfAny instanceof String) {
            char single = ArraysKt.single(chars);
            return ((String)$this$indexOfAny).indexOf(single, startIndex);
        }

        // A negative start is clamped to 0, so -5 scans from the first character; a start past the
        // end skips the loop and returns -1.
        for (int index = RangesKt.coerceAtLeast(startIndex, 0); index <= lastIndex($this$indexOfAny); ++index) {
            char charAtIndex = $this$indexOfAny.charAt(index);
            boolean matched = false;
            char[] stringChild;
            int stringChildLength;
            int stringChildIndex;
            // Simple contains
            for(stringChild = chars, stringChildIndex = 0, stringChildLength = stringChild.length; stringChildIndex < stringChildLength; ++ stringChildIndex) {
                char stringChildIndexChar = stringChild[ stringChildIndex];

                // The assignment keeps the last comparison result, so matched is true only when
                // the inner loop broke on a hit.
                if ((matched = CharCompare.equalChars(stringChildIndexChar, charAtIndex, ignoreCase)))
                    break;
            }

            if (matched) {
                return index;
            }
            // Stops at the final index without another bound check; the result matches the -1
            // after the loop.
            if (index == lastIndex($this$indexOfAny)) return -1;
        }

        return -1;
    }
}
