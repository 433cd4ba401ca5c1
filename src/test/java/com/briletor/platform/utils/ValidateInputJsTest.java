package com.briletor.platform.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The input checks of the account forms (CommonUtils.validateInput, type bits as FormatEditText's),
 * decided by the app's script js/validInput.js (JsUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class ValidateInputJsTest {

    static final Object[][] CASES = {
            {0x100, "abc123", true}, {0x100, "ABCdef", true}, {0x100, "abcdef", false}, {0x100, "123456", false},
            {0x100, "abc_123", false}, {0x100, "ab12", false}, {0x100, "abc123abc123abc123abc", false},
            {0x10, "13800138000", true}, {0x10, "23800138000", false}, {0x10, "1380013800", false},
            {0x1, "demo", true}, {0x1, "张三", true}, {0x1, "张", false}, {0x1, "abc", false}, {0x1, "de mo", false},
            {0x10000, "123456", true}, {0x10000, "12a456", false}, {0x10000, "", false},
            {0x100000, "A0001", true}, {0x100000, "A000001", true}, {0x100000, "", true}, {0x100000, "A001", false},
            // the login name: a user name or a phone number
            {0x11, "13800138000", true}, {0x11, "demo", true}, {0x11, "ab", false},
            {0, "anything", true},
    };

    @Test
    public void scriptChecks() {
        assertEquals(true, JsUtils.loadJs());
        for (Object[] c : CASES) {
            assertEquals(Integer.toHexString((Integer) c[0]) + " " + c[1], c[2],
                    CommonUtils.validateInput((Integer) c[0], (String) c[1]));
        }
    }
}
