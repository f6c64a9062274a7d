package h.text;

/**
 * Empty root of the hierarchy; it adds no members of its own.
 */
class StringSearchBase {
}
