/*
 * Holds precompiled patterns and the check-code tables used to validate ID numbers entered on the
 * trade screens.
 */
package com.dx168.efsmobile.trade.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Format checks of the trade screens.
 */
public class RegularUtil {
    /**
     * Pattern for the 15-digit form: a nonzero digit, seven more digits, a month 01-12, a day
     * 01-31 and three digits. This form has no check character.
     */
    private static final Pattern ID_15 = Pattern.compile("^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
    /**
     * Pattern for the 18-character form: six digits, a year starting 18, 19 or 20, a month, a day,
     * three digits, and a last character that is a digit, X or x.
     */
    private static final Pattern ID_18 = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * A mainland resident ID number: 15 digits, or 18 characters whose last one is the check code
     * of the first 17.
     */
    public static boolean checkIdentification(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // A 15-character text is judged by its pattern alone. Every other length goes to the
        // 18-character pattern, which rejects it.
        if (id.length() == 15) {
            return ID_15.matcher(id).matches();
        }
        if (!ID_18.matcher(id).matches()) {
            return false;
        }
        // The pattern already guarantees the first 17 characters are digits, so charAt minus '0'
        // is 0-9. Each digit is multiplied by WEIGHTS[i], and the sum modulo 11 (0-10) indexes
        // CHECK_CODES. A remainder of 2, for example, requires 'X', and toUpperCase lets a
        // lowercase x match.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }
}
