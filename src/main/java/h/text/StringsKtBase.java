/*
 * Extends StringsBase and declares no members of its own.
 */
package h.text;

class StringsKtBase extends StringsBase {
}
