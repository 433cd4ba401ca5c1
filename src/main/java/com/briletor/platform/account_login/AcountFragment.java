/*
 * Base fragment for the account screens hosted by HanXinAccountActivity. The static show() helper
 * builds a concrete subclass and places it in a container view. The callbacks map each numeric
 * request type to the result class it returns, and unpack finished results: user data goes to the
 * application and may save the typed username, while SMS code and token go through putResult. The
 * progress indicator is hidden on both UI results and errors.
 */
package com.briletor.platform.account_login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.common.TypedActivityFragment;
import com.briletor.platform.model.Result;
import com.briletor.platform.model.SmsCodeResult;
import com.briletor.platform.model.TokenResult;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.utils.SPUtils;

public class AcountFragment extends TypedActivityFragment<HanXinAccountActivity> {
    /**
     * These values are passed in the intent extra named by EXTRA_FRAGMENT_TYPE, and
     * HanXinAccountActivity.showFragment switches on them to pick the subclass to show.
     */
    public static final int FRAGMENT_TYPE_AUTH = 0;
    public static final int FRAGMENT_TYPE_REGISTER = 1;
    public static final int FRAGMENT_TYPE_RETRIVE_PASSWORD = 2;
    public static final int FRAGMENT_TYPE_MODIFY_PASSWD = 3;

    public static final String EXTRA_FRAGMENT_TYPE = "fragment_type";

    private String mLastUserName = null;

    /**
     * Subclasses record the name the user typed before sending a request, so onAsyncResult can
     * decide whether to save it.
     */
    protected void setLastUsername(String username) {
        mLastUserName = username;
    }

    /**
     * The fragment is created through its public no-argument constructor and put in the container
     * whose id is view.getId(), so the view needs an id and must already be in the layout. If
     * instantiation fails, the stack trace is printed and nothing is shown.
     */
    public static void show(FragmentManager fm, View view,
                            Class<? extends AcountFragment> type) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = null;
        try {
            fragment = type.newInstance();

            // The tag lets HanXinAccountActivity's hierarchy listener find and remove this
            // fragment when its page is popped.
            view.setTag(fragment);

            ft.replace(view.getId(), fragment, type.getName());
            // Allowing state loss lets the switch still commit after the activity has saved its
            // state, at the cost of the transaction being dropped on restore.
            ft.commitAllowingStateLoss();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUiResult(int type) {
        super.onUiResult(type);
        getCustomActivity().hideProgress();
    }

    @Override
    public void onError(int errorType) {
        super.onError(errorType);
        getCustomActivity().hideProgress();
    }

    @Override
    public Class<? extends Result> getClassType(int type) {
        // The type codes are the command numbers HanXinAccountActivity dispatches (0 register, 1
        // login, 3 validate SMS code, 4 retrieve, 7 SMS code, 9 modify); any other code uses the
        // parent's mapping.
        Class<? extends Result> c;
        switch (type) {
            case 0: // register
            case 1: // login
            case 4: // retrieve password
            case 9: // modify password
                c = UserInfo.class;
                break;
            case 7: // sms code
                c = SmsCodeResult.class;
                break;
            case 3: // validate sms code
                c = TokenResult.class;
                break;
            default:
                c = super.getClassType(type);
        }
        return c;
    }

    @Override
    public void onAsyncResult(Result result, int type) {
        switch (type) {
            case 0: // register
            case 1: // login
            case 4: // retrieve password
            case 9: // modify password
                UserInfo userInfo = (UserInfo) result;

                // The typed name is saved only if it matches, ignoring case, either the returned
                // user name or phone number; e.g. typed "Abc" against userName "abc" saves "Abc"
                // exactly as typed.
                if(!TextUtils.isEmpty(mLastUserName) && userInfo != null){
                    if(mLastUserName.equalsIgnoreCase(userInfo.userName)) {
                        SPUtils.saveUsername(mLastUserName);
                    }else if(mLastUserName.equalsIgnoreCase(userInfo.phoneNumber)) {
                        SPUtils.saveUsername(mLastUserName);
                    }
                }

                // This runs even when userInfo is null, so a null result clears the application's
                // user info.
                HanXinApplication.getInstance().setUserInfo(userInfo);
                break;
            case 7: // sms code
                SmsCodeResult sms = (SmsCodeResult) result;
                // putResult stores the value under the request type for the subclass to read;
                // types other than the six listed are ignored here.
                putResult(type, sms.smsCode);
                break;
            case 3: // validate sms code
                TokenResult token = (TokenResult) result;
                putResult(type, token.token);
                break;
        }
    }
}
