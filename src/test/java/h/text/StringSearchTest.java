/*
 * Checks a character search over a String or StringBuilder, which returns the match index or -1.
 * It covers case folding, a start below zero clamped to 0, a start past the end finding nothing,
 * and mask bits that reset the start and case arguments.
 */
package h.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringSearchTest {

    @Test
    public void indexOfDefaultFindsACharWithAndWithoutCaseFromAStartIndex() {
        assertEquals(2, StringSearchKt.indexOf$default("rain", 'I', 0, true, 0, null));
        assertEquals(-1, StringSearchKt.indexOf$default("rain", 'I', 0, false, 0, null));
        assertEquals(6, StringSearchKt.indexOf$default("rainy rain", 'r', 1, false, 0, null));
        assertEquals(7, StringSearchKt.indexOf$default(new StringBuilder("rainy Rain"), 'A', 2, true, 0, null));
    }

    @Test
    public void maskBitsSelectTheDefaultStartAndCaseSensitivity() {
        // Bit 2 replaces the start of 3 with 0, so the first 'r' is found.
        assertEquals(0, StringSearchKt.indexOf$default("rainy rain", 'r', 3, false, 2, null));
        // Bit 4 turns ignoreCase back to false, so 'I' no longer matches 'i'.
        assertEquals(-1, StringSearchKt.indexOf$default("rain", 'I', 0, true, 4, null));
    }

    @Test
    public void startOutsideTheTextIsClampedOrFindsNothing() {
        assertEquals(0, StringSearchKt.indexOf$default(new StringBuilder("rain"), 'R', -5, true, 0, null));
        assertEquals(-1, StringSearchKt.indexOf$default(new StringBuilder("rain"), 'n', 9, true, 0, null));
    }
}
