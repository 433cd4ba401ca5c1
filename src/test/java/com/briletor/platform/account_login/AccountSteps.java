package com.briletor.platform.account_login;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.R;
import com.briletor.platform.Steps;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.ui.GesturePwdView;
import com.briletor.platform.utils.NetWorkUtils;

/** Steps only the account tests take: a login by the app's own call, drawing a gesture. */
final class AccountSteps {

    private AccountSteps() {
    }

    /** Logs the seed user with this phone (password abc123) in as the login page does (command 1 and setUserInfo). */
    static void logIn(String phone) {
        HanXinApplication app = HanXinApplication.getInstance();
        app.setUserInfo(app.getResultAnalyser().analyseResult(NetWorkUtils.authenticate(phone, Steps.PASSWORD), UserInfo.class));
    }

    /** Draws a pattern on the gesture screen's 3 x 3 grid with the finger: down on the first node, through the others, up. */
    static void draw(Activity screen, int... nodes) {
        GesturePwdView view = (GesturePwdView) screen.findViewById(R.id.gesture_main);
        int cell = Math.min(view.getWidth(), view.getHeight()) / 3;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= nodes.length; i++) {
            int node = nodes[Math.min(i, nodes.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action,
                    cell / 2 + node % 3 * cell, cell / 2 + node / 3 * cell, 0));
        }
    }

}
