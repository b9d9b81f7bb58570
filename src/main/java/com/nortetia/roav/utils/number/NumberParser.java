/*
 * Parses a decimal int leniently and falls back to the caller's default instead of throwing.
 */
package com.nortetia.roav.utils.number;

public final class NumberParser {

    /**
     * The decimal int in s (surrounding spaces ignored), or def when s is null or not a number.
     */
    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            // Out-of-range text such as "3000000000" also throws here and yields def; a leading +
            // or - is accepted.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
