/*
 * Checks user input against fixed regular expressions; null and empty text always fail.
 */
package com.nortevio.tools;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input format checks.
 */
public class CheckUtil {
    /**
     * The first digit is 1, the second 3 to 9, then nine more digits. Spaces or a leading + make
     * the match fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Only ASCII letters and digits count, and the length must be 6 to 10.
     */
    private static final Pattern NUMBER_OR_LETTER = Pattern.compile("^[0-9A-Za-z]{6,10}$");

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isMobileNum(String text) {
        return !TextUtils.isEmpty(text) && MOBILE.matcher(text).matches();
    }

    /**
     * 6 to 10 letters or digits (the trade password rule).
     */
    public static boolean isNumberOrLetter(String text) {
        return !TextUtils.isEmpty(text) && NUMBER_OR_LETTER.matcher(text).matches();
    }
}
