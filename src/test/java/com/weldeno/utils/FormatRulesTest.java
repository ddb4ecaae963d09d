package com.weldeno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.weldeno.internal.data.SourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Rules that init and login rest on: the SourceInfo.xml channel file and the account input checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatRulesTest {

    private static SourceInfo parse(String xml) throws IOException {
        return XmlUtil.sourceInfodataParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void sourceInfoXmlGivesUserSourceAndVersion() throws IOException {
        SourceInfo info = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SourceInfo>\n"
                + "  <UserId>12</UserId>\n  <sourceId> 34 </sourceId>\n  <version>1.5</version>\n</SourceInfo>");
        assertEquals(12, info.userId);
        assertEquals(34, info.sourceId);
        assertEquals(1.5f, info.version, 0f);
    }

    @Test
    public void brokenSourceInfoXmlGivesNull() throws IOException {
        assertNull(parse("<SourceInfo><userId>abc</userId></SourceInfo>"));
        assertNull(parse("<SourceInfo><userId>1</SourceInfo>"));
    }

    @Test
    public void phoneNumberIsElevenDigitsStartingWith1() {
        assertTrue(VerifyFormatUtil.isPhoneNum("13812345678"));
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

    @Test
    public void generatedAccountPassesTheRegisterChecks() {
        // RegLoginView fills in these values and then checks them with the same rules.
        String pwd = DeviceUtil.getRandowPwd();
        assertTrue(VerifyFormatUtil.verifyUserName(DeviceUtil.getRandomUserName()));
        assertTrue(VerifyFormatUtil.verifyPassWord(pwd));
        assertTrue(pwd.matches("[a-zA-Z0-9_.]{5,16}"));
    }
}
