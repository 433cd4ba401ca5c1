/*
 * Checks TestActivity's page stack, held by its HierarchyController, by clicking pages to push new
 * ones and sending back key presses to pop them.
 */
package com.briletor.platform.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.briletor.platform.ui.DraggingClosedContainer;
import com.briletor.platform.ui.hierarchy.HierarchyController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * A key press is sent as a down event followed by an up event, as a real press would be, so
     * either phase can trigger the handling.
     */
    private static void back(TestActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The test screen: a tap on a page pushes another; back pops it, and back on the first page closes the screen. */
    @Test
    public void pagesPushAndPop() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        HierarchyController pages = activity.controller;
        ViewGroup container = (ViewGroup) pages.getHierarchyRoot();
        assertTrue(container instanceof DraggingClosedContainer);
        // The first page's info is kept so that identity, not just equality, can be checked after
        // popping.
        HierarchyController.HierarchyInfo first = pages.peekTopInfo();

        container.getChildAt(0).performClick();
        assertEquals(2, container.getChildCount());
        container.getChildAt(1).performClick();
        assertEquals(3, container.getChildCount());

        back(activity);
        back(activity);
        assertSame(first, pages.peekTopInfo());
        assertFalse(activity.isFinishing());
        // With only the first page left, back finishes the activity instead of popping, so the top
        // info stays the same.
        back(activity);
        assertSame(first, pages.peekTopInfo());
        assertTrue(activity.isFinishing());
    }
}
