/*
 * Shows the login screen in the host activity's fragments container. When the view is inflated,
 * the username field is filled from saved preferences, the buttons are wired, and a version
 * request is started whose reply sets the register button's text and visibility. The login button
 * sends the trimmed credentials and this fragment to the host activity. The register and
 * forgotten-password controls hand navigation to the host, and onUiResult finishes the activity.
 */
package com.briletor.platform.account_login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.ui.FormatEditText;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends AcountFragment implements View.OnClickListener{
    private FormatEditText mUsernameEdit;
    private FormatEditText mPasswordEdit;
    private Button mLoginBtn;
    private Button mRegisterBtn;
    private TextView mForgetPasswdText;
    private static final String TAG = "LoginFragment";
    
    /**
     * Replaces whatever fragment the container holds with a new instance tagged TAG.
     * commitAllowingStateLoss lets the swap go through even after the activity state has been
     * saved, but the change may then be lost when that state is restored.
     */
    public static void show(FragmentManager fm) {
        LoginFragment f = new LoginFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragments_container, f, TAG);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View v = inflater.inflate(R.layout.layout_fragment_auth, null);
        initViewAndListener(v);
        // Called after initViewAndListener, so mRegisterBtn is already assigned when the reply
        // arrives.
        toGetVersion();
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host's title once the activity has been created.
        getCustomActivity().setTextTitle(getString(R.string.auth_title));
    }
    
    private void toGetVersion() {
		HXHttpUtils.toGetVersion(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result.toString());
					Log.w("GetVersion_login", obj.toString());
					// getString throws JSONException when a key is missing, as does a body that is
					// not JSON. A reply without "isRegis" or "isText" therefore ends in the catch
					// and leaves the register button unchanged.
					String isRegis = obj.getString("isRegis");
					obj.getString("isText");
					// Only the exact string "1" switches to the promotional label. Any other value
					// shows the button with the text from the layout.
					if ("1".equals(isRegis)) {
						if (mRegisterBtn != null) {
							mRegisterBtn.setText("注册最高送588元现金红包");
							mRegisterBtn.setVisibility(View.VISIBLE);
						}
					} else {
						mRegisterBtn.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
    
    private void initViewAndListener(View v) {
        mUsernameEdit = (FormatEditText) v.findViewById(R.id.authenticate_username);
        // Prefills the last stored username. The click handler below calls setLastUsername with
        // the name typed on each login attempt.
        String username = SPUtils.getSavedUsername();
        Log.s(TAG, "got saved user " + username);
        mUsernameEdit.setText(username);
        mPasswordEdit = (FormatEditText) v.findViewById(R.id.authenticate_password);
        mLoginBtn = (Button) v.findViewById(R.id.authenticate_button_login);
        mLoginBtn.setOnClickListener(new FormatEditText.ConfirmClickListener(mUsernameEdit, mPasswordEdit){

            @Override
            public void onSuccessClick(View v) {
                // The username is trimmed before it is recorded and sent, and the password is
                // trimmed the same way. Surrounding spaces therefore never reach the login call.
                String username = CommonUtils.toTrimedString(mUsernameEdit.getText());
                setLastUsername(username);
                android.util.Log.i("login", "loginfragment");
                // Hands the fragment itself to the host along with the trimmed credentials.
                getCustomActivity().login(username, CommonUtils.toTrimedString(mPasswordEdit.getText()), LoginFragment.this);
            }
        });
        mRegisterBtn = (Button) v.findViewById(R.id.authenticate_button_register);
        mRegisterBtn.setOnClickListener(this);
        mForgetPasswdText = (TextView) v.findViewById(R.id.authenticate_retrive_passwd);
        mForgetPasswdText.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Register and forgotten-password share this listener, so the action is chosen by view id.
        // Any other id is ignored.
        switch (v.getId()) {
        case R.id.authenticate_retrive_passwd:
            getCustomActivity().jumpToRetrivePasswd();
            break;
        case R.id.authenticate_button_register:
            getCustomActivity().jumpToRegister();
            break;
        default:
            break;
        }
    }

    @Override
    public void onUiResult(int uiType) {
        // successFinish runs before the superclass handling of the result.
        getCustomActivity().successFinish();
        super.onUiResult(uiType);
    }
}
