/*
 * Forwards the defaulted char index lookup, with its mask and marker unchanged, to StringSearch.
 */
package h.text;

public final class StringSearchKt extends StringsKtBase {
    public static int indexOf$default(CharSequence text, char ch, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringSearch.indexOfChar$default(text, ch, startIndex, ignoreCase, mask, marker);
    }
}
