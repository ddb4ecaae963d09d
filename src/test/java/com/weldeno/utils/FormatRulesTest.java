/*
 * Checks VerifyFormatUtil's account rules at their edges: a phone number must be 11 digits
 * starting with 1, and null is rejected. User names must be 5 to 12 characters and passwords 6 to
 * 16, each tried one below, at and one above its limits.
 */
package com.weldeno.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rules that login rests on: the account input checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatRulesTest {

    @Test
    public void phoneNumberIsElevenDigitsStartingWith1() {
        assertTrue(VerifyFormatUtil.isPhoneNum("13812345678"));
        // A 10-digit number, a leading 2 and a trailing letter each break one rule alone, so each
        // rule is checked on its own.
        assertFalse(VerifyFormatUtil.isPhoneNum("1381234567"));
        assertFalse(VerifyFormatUtil.isPhoneNum("23812345678"));
        assertFalse(VerifyFormatUtil.isPhoneNum("1381234567a"));
        assertFalse(VerifyFormatUtil.isPhoneNum(null));
    }

    @Test
    public void userNameTakes5To12AndPasswordTakes6To16() {
        assertFalse(VerifyFormatUtil.verifyUserName("abcd"));
        assertTrue(VerifyFormatUtil.verifyUserName("abcde"));
        assertTrue(VerifyFormatUtil.verifyUserName("abcdefghijkl"));
        assertFalse(VerifyFormatUtil.verifyUserName("abcdefghijklm"));
        assertFalse(VerifyFormatUtil.verifyPassWord("12345"));
        assertTrue(VerifyFormatUtil.verifyPassWord("123456"));
        assertTrue(VerifyFormatUtil.verifyPassWord("1234567890123456"));
        assertFalse(VerifyFormatUtil.verifyPassWord("12345678901234567"));
    }
}
