package com.briletor.platform.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The same cases as ValidateInputTest, checked by the app's script js/validInput.js (JsUtils). */
@RunWith(RobolectricTestRunner.class)
public class ValidateInputJsTest {

    @Test
    public void scriptChecks() {
        assertEquals(true, JsUtils.loadJs());
        ValidateInputTest.check();
    }
}
