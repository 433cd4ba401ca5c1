/*
 * Launch activity that shows WelcomMainFragment in its container and forwards back presses to it
 * first. A fragment already restored into the container is kept rather than replaced.
 * startWelcomeActivity lets another activity reopen this screen in a new task.
 */
package com.briletor.platform;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.briletor.platform.common.TypedActivityFragment;
import com.briletor.platform.log.Log;
import com.briletor.platform.utils.CommonUtils;

public class WelcomPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.validate(getApplicationContext());
        // requestWindowFeature must run before content is set, so the title is removed before
        // setContentView is called.
        setupWindowFlags();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_welcom);

        initFragments();

        Log.enter();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private void setupWindowFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void initFragments() {
        FragmentManager fm = getFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragments_container);
        // After re-creation the fragment manager has already restored the fragment, so a new one
        // is added only when the container is empty; commitAllowingStateLoss lets the commit go
        // through even after state has been saved.
        if (f == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment welcomMain = new WelcomMainFragment();
            ft.replace(R.id.fragments_container, welcomMain);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 当按下键盘的重复键大于0时(即长按时)，返回true，不执行系统操作
            if (event.getRepeatCount() > 0) {
                return true;
            }

            FragmentManager fm = getFragmentManager();
            Fragment f = fm.findFragmentById(R.id.fragments_container);
            // Only a TypedActivityFragment gets first chance at the back key; if it returns false,
            // the default handling runs.
            if (f instanceof TypedActivityFragment<?>) {
                boolean handled = ((TypedActivityFragment<?>) f).onKeyDown(keyCode, event);
                if (handled) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    public static void startWelcomeActivity(Activity activity) {
        // A null activity is ignored; otherwise the welcome screen starts with ACTION_MAIN in a
        // new task.
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(activity.getApplicationContext(), WelcomPageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
