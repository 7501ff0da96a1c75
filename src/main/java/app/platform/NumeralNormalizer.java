/*
 * Converts Arabic-Indic and extended Arabic-Indic digits in a string to ASCII digits, then maps
 * every ASCII digit to easternDigits when the use_eastern_numerals preference is set.
 */
package app.platform;

import android.content.SharedPreferences;

public abstract class NumeralNormalizer {

    public static String normalizeDigits(SharedPreferences prefs, String input) {
        // Arabic-Indic and extended Arabic-Indic digits become ASCII digits
        StringBuilder asciiDigits = new StringBuilder(input.length());
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char c = input.charAt(i);
            // Chars 1632–1641 and 1776–1785 drop by 1584 or 1728 to 48–57, so 1635 becomes 51, the
            // digit 3; other chars pass unchanged.
            asciiDigits.append((c < 1632 || c >= 1642) ? ((c < 1776 || c >= 1786) ? c : (char) (c - 1728)) : (char) (c - 1584));
        }
        String s = asciiDigits.toString();
        if (prefs.getBoolean("use_eastern_numerals", false)) {
            StringBuilder eastern = new StringBuilder(s.length());
            int easternLength = s.length();
            for (int i = 0; i < easternLength; i++) {
                int code = s.charAt(i);
                // code − 48 indexes easternDigits, so '7' (55) picks slot 7.
                eastern.append((char) (code < 48 || code >= 58 ? code : easternDigits[code - 48]));
            }
            s = eastern.toString();
        }
        return s;
    }

    public static final char[] easternDigits =
            {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};
}
