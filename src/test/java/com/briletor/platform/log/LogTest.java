package com.briletor.platform.log;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /** As the app sets it up, the log writes to the system log under "HanXin." + tag, cut to 20 characters. */
    @Test
    public void systemLogWithPrefixedTag() {
        ShadowLog.clear();
        Log.w("MoreInfoActivity", "member data loaded");
        Log.enter();
        Log.i("Net", "reply");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("HanXin.MoreInfoActiv");
        assertEquals("member data loaded", items.get(items.size() - 1).msg);
        assertEquals(android.util.Log.WARN, items.get(items.size() - 1).type);
        assertEquals("reply", ShadowLog.getLogsForTag("HanXin.Net").get(0).msg);
    }
}
