/*
 * Plain unit tests of the input rules behind the login and reset screens: RegularUtil's identity
 * number check and CheckUtil's trade password and mobile number checks. They run under Robolectric
 * with no screens and no back end.
 */
package com.dx168.efsmobile.trade.login;

import com.dx168.efsmobile.trade.util.RegularUtil;
import com.nortevio.tools.CheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The input rules the login and reset screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginRulesTest {

    @Test
    public void idNumbersNeedAValidDateAndCheckCode() {
        // Accepted are an 18-character number, one ending in a lowercase x and a 15-digit one; the
        // refused 18-digit cases each differ from the accepted one in a single place.
        assertTrue(RegularUtil.checkIdentification("110101199003074514"));
        assertTrue(RegularUtil.checkIdentification("11010119900307002x"));
        assertTrue(RegularUtil.checkIdentification("110101900307451"));
        assertFalse(RegularUtil.checkIdentification("110101199003074515"));
        assertFalse(RegularUtil.checkIdentification("110101199013074514"));
        // Seventeen digits and a final uppercase A are refused as well.
        assertFalse(RegularUtil.checkIdentification("11010119900307451"));
        assertFalse(RegularUtil.checkIdentification("11010119900307451A"));
    }

    @Test
    public void tradePasswordsAreSixToTenLettersOrDigitsAndOnlyMobileNumbersArePhones() {
        assertTrue(CheckUtil.isNumberOrLetter("abc123"));
        assertTrue(CheckUtil.isNumberOrLetter("ABCDE12345"));
        // Five characters are too few, eleven too many, and an underscore is neither a letter nor
        // a digit.
        assertFalse(CheckUtil.isNumberOrLetter("abc12"));
        assertFalse(CheckUtil.isNumberOrLetter("ABCDE123456"));
        assertFalse(CheckUtil.isNumberOrLetter("abc_123"));
        assertTrue(CheckUtil.isMobileNum("13800138000"));
        // Six digits are refused, and so is an 11-digit number whose first digit differs from the
        // accepted one.
        assertFalse(CheckUtil.isMobileNum("111111"));
        assertFalse(CheckUtil.isMobileNum("23800138000"));
    }
}
