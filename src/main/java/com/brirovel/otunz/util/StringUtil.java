package com.brirovel.otunz.util;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Splits on the literal delimiter, keeping empty parts: explode(",", "AA,BB") gives
     * {"AA", "BB"}.
     */
    public static String[] explode(String delimiter, String string) {
        return string.split(Pattern.quote(delimiter), -1);
    }
}
