package com.fenrivia.yhlib.Util;

/**
 * Text checks. The text "null" is neither empty nor blank.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The text without its leading blanks.
     */
    public static String formatEmptyBeforeStr(String s) {
        if (s == null)
            return null;
        int i = 0;
        while (i < s.length() && Character.isWhitespace(s.charAt(i)))
            i++;
        return s.substring(i);
    }
}
