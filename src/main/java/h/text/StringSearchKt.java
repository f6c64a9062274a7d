package h.text;

/**
 * Entry point that forwards the default-argument call to the char search unchanged, mask and
 * marker included.
 */
public final class StringSearchKt extends StringsKtBase {
    public static int indexOf$default(CharSequence $this$indexOf$receiver, char c, int startIndex, boolean ignoreCase, int n, Object object) {
        // The mask and marker pass through untouched so the callee decides which defaults apply.
        return StringSearch.indexOfChar$default($this$indexOf$receiver, c, startIndex, ignoreCase, n, object);
    }
}
