package ui.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TextUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean hasText(String s) {
        return !isEmpty(s);
    }

    /** Lower case independent of the device's language. */
    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /** The form used to compare format names: trimmed, lower case. */
    public static String normalize(String s) {
        return s == null ? null : toLowerCase(s.trim());
    }

    public static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Splits at each separator. A leading separator gives an empty first piece ("/a" gives "", "a");
     * empty pieces at the end are dropped ("a/b/" gives "a", "b").
     */
    public static String[] split(String s, char separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        int n = parts.size();
        while (n > 0 && parts.get(n - 1).isEmpty())
            n--;
        return parts.subList(0, n).toArray(new String[0]);
    }

    /** "1.5 MB" style size; the label, when given, goes in front ("Size: 1.5 MB"). */
    public static String formatSize(long size, int decimals, String label) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = unit == 0 ? size + " B"
                : String.format(Locale.getDefault(), decimals > 0 ? "%." + decimals + "f %s" : "%.1f %s", value, units[unit]);
        return label == null ? text : label + ' ' + text;
    }
}
