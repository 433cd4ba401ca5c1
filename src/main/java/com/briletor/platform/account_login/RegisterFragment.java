/*
 * Runs the phone-number sign-up screen. It inflates the form, pre-fills an invite code from the
 * app's channel meta-data or from a stored one-time value, and wires the buttons for the SMS code,
 * password visibility, the agreement page and registration. Sending an SMS code is a two-step
 * chain: first fetch a signing key, then request the code with a signature over the phone number,
 * timestamp and send type. Registration is handed to the host activity, which reports back through
 * onUiResult, and result 0 swaps the form for a success view in the same parent. One title bar
 * listener is shared by setupTitleBar and showSuccessfullPage, so back navigation behaves
 * differently once the success view is attached.
 */
package com.briletor.platform.account_login;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.log.Log;
import com.briletor.platform.ui.FormatEditText;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.MD5Util;
import com.briletor.platform.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that handles its own clicks on the password toggle and the agreement link.
 */
public class RegisterFragment extends AcountFragment implements View.OnClickListener {
/**
 * Channel name from the application meta-data; it must be set before initViewAndListener, whose
 * switch chooses the default invite code from it.
 */
private String channelId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated form is kept in mAuthContainer because showSuccessfullPage later detaches
        // it from its parent.
        mAuthContainer = inflater.inflate(R.layout.layout_fragment_register, null);
        // The meta-data lookup runs before the views are bound. If the lookup fails, only the
        // trace is printed and channelId keeps whatever value it had.
        try {
            ApplicationInfo appInfo = getCustomActivity().getPackageManager()
                    .getApplicationInfo(getCustomActivity().getPackageName(), PackageManager.GET_META_DATA);
            channelId = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initViewAndListener(mAuthContainer);
        // Runs after the views are bound, so the callback can find mRegisteredButton to relabel.
        toGetVersion();
        return mAuthContainer;
    }
    /**
     * Asks the server for registration config and parses the success body as JSON into isRegis.
     * When isRegis equals "1", it sets a fixed label on the register button. A parse error only
     * prints a trace, and a failed request is ignored, so isRegis keeps its previous value.
     */
    private void toGetVersion(){
        HXHttpUtils.toGetVersion(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject reg_json = new JSONObject(responseInfo.result.toString());
                    Log.w("toGetContract_reg",reg_json.toString());
                    isRegis = reg_json.getString("isRegis");
                    reg_json.getString("isText");
                    if ("1".equals(isRegis)){
                        if (mRegisteredButton != null) {
                            mRegisteredButton.setText("注册最高送588元现金红包");
                        }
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
    /**
     * Flag from the config response; only the value "1" changes anything. It affects the button
     * label here and the success image and tip text in showSuccessfullPage. Until the response
     * arrives it stays null, so both keep their layout defaults.
     */
    String isRegis;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupTitleBar();
    }
    /**
     * Replaces whatever is in fragments_container with a fresh instance tagged with the class
     * name. commitAllowingStateLoss lets the commit go through even after the activity has saved
     * its state, and that transaction is then not restored.
     */
    public static void show(FragmentManager fm) {
        RegisterFragment fragment = new RegisterFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragments_container, fragment, TAG);
        ft.commitAllowingStateLoss();
    }
    /**
     * Binds views and listeners. mRegisterAgree is looked up near the end, but the register button
     * only reads it at click time, so it is set by then.
     */
    private void initViewAndListener(View view) {
        mUsernameEdit = (FormatEditText) view.findViewById(R.id.register_username);
        mMmsEdit = (FormatEditText) view.findViewById(R.id.register_sms_code_edit);
        mPasswordEdit = (FormatEditText) view.findViewById(R.id.register_password);
        mInviteCodeEdit = (FormatEditText) view.findViewById(R.id.register_invite_code);
        // Each known channel name maps to its own preset invite code, and any other name falls
        // back to A0001. For example, a channel of "pp" pre-fills A0111.
        switch (channelId) {
            case "sj360":
                mInviteCodeEdit.setText("A0101");
                break;
            case "anzhi":
                mInviteCodeEdit.setText("A0102");
                break;
            case "xiaomi":
                mInviteCodeEdit.setText("A0103");
                break;
            case "baidu":
                mInviteCodeEdit.setText("A0104");
                break;
            case "sjqq":
                mInviteCodeEdit.setText("A0105");
                break;
            case "oppo":
                mInviteCodeEdit.setText("A0106");
                break;
            case "meizu":
                mInviteCodeEdit.setText("A0107");
                break;
            case "wandoujia":
                mInviteCodeEdit.setText("A0108");
                break;
            case "generalize1":
                mInviteCodeEdit.setText("A0109");
                break;
            case "generalize2":
                mInviteCodeEdit.setText("A0110");
                break;
            case "pp":
                mInviteCodeEdit.setText("A0111");
                break;
            default:
                mInviteCodeEdit.setText("A0001");

        }
        // A non-empty stored invite code overrides the channel default and is then cleared, so it
        // pre-fills only one registration screen.
        if (!"".equals(SPUtils.getString("InvitedCode_event", getCustomActivity()))){
            mInviteCodeEdit.setText(SPUtils.getString("InvitedCode_event", getCustomActivity()));
            SPUtils.putString("InvitedCode_event", getCustomActivity(), "");
        }
        mSendSmsCodeButton = (Button) view.findViewById(R.id.register_get_sms);
        // The ConfirmClickListener is built with only the phone field, so only that field goes
        // through its checks before onSuccessClick runs.
        mSendSmsCodeButton.setOnClickListener(new FormatEditText.ConfirmClickListener(mUsernameEdit) {
            @Override
            public void onSuccessClick(View v) {
                final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
                String phoneNo = mUsernameEdit.getText().toString().trim();
                // The phone number is checked with isMobileNO before any network call; an invalid
                // number only shows a toast.
                if (!CommonUtils.isMobileNO(phoneNo)) {
                    CommonUtils.showToast(getCustomActivity(), "请输入正确的手机号码");
                } else {
                    // One timestamp is taken here and used both in the signed map and as the
                    // request argument, so the signed values match the values sent.
                    long timeStamp = System.currentTimeMillis();
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("phoneNumber", mUsernameEdit.getText().toString().trim());
                    hm.put("timeStamp", String.valueOf(timeStamp));
                    hm.put("sendType", "regis");
                    // 遍历
                    Iterator<String> iterator = hm.keySet().iterator();
                    Object key = null;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        System.out.print(key + "---->");
                        System.out.print(hm.get(key) + "\n");

                    }
                    // Step one fetches the signing key from the "result" field. Only a code of
                    // "0000" continues to the SMS request. Any other code shows the response's
                    // msg, and a malformed body or failed request shows the generic error.
                    utils.getkey(new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("key成功", responseInfo.result);
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                                String code = jsonObject.getString("code");
                                String key = jsonObject.getString("result");
                                String msg = jsonObject.getString("msg");
                                if ("0000".equals(code)) {
                                    // Step two requests the registration SMS, signing hm with the
                                    // key just received. On "0000" the server's result text is
                                    // shown and the resend countdown starts on the send button.
                                    // Otherwise only the result text is shown and no countdown
                                    // starts.
                                    utils.getSms_regis(new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            Log.i("短信成功", responseInfo.result);
                                            try {
                                                JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                                                String code = jsonObject.getString("code");
                                                if ("0000".equals(code)) {
                                                    String result = jsonObject.getString("result");
                                                    CommonUtils.showToast(getCustomActivity(), result);
                                                    getCustomActivity().beginSendSmsTimer(mSendSmsCodeButton, RegisterFragment.this);
                                                } else {
                                                    String result = jsonObject.getString("result");
                                                    CommonUtils.showToast(getCustomActivity(), result);
                                                }

                                            } catch (JSONException e) {
                                                utils.showError();
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            Log.i("短信失败", s);
                                            utils.showError();
                                        }
                                    }, mUsernameEdit.getText().toString().trim(), String.valueOf(timeStamp), "regis", MD5Util.getSign(hm, key));

                                } else {

                                    CommonUtils.showToast(getCustomActivity(), msg);

                                }

                            } catch (JSONException e) {
                                utils.showError();
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Log.i("key失败", s);
                            utils.showError();
                        }
                    });


                }
            }
        });
        // Hands the send button to the activity's timer logic, the same button that
        // beginSendSmsTimer counts down on.
        getCustomActivity().mayBeginEnableTimer(mSendSmsCodeButton);
        mShowPassword = (ImageView) view.findViewById(R.id.show_password);
        mShowPassword.setOnClickListener(this);
        mRegisteredButton = (Button) view.findViewById(R.id.register_button);
        // Runs its checks on all four fields before registering. The username is saved through
        // setLastUsername before the request. The trimmed values then go to the activity's
        // register, which answers through onUiResult.
        mRegisteredButton.setOnClickListener(new FormatEditText.ConfirmClickListener(mUsernameEdit, mMmsEdit,
                mPasswordEdit, mInviteCodeEdit) {
            @Override
            public void onSuccessClick(View v) {
                final String username = CommonUtils.toTrimedString(mUsernameEdit.getText());
                setLastUsername(username);
                getCustomActivity().register(username, CommonUtils.toTrimedString(mPasswordEdit.getText()),
                        CommonUtils.toTrimedString(mMmsEdit.getText()),
                        CommonUtils.toTrimedString(mInviteCodeEdit.getText()), RegisterFragment.this);
            }

            @Override
            public boolean onBeforeValidate(View v) {
                if (!mRegisterAgree.isChecked()) {
                    getCustomActivity().showToast(getActivity().getString(R.string.error_message_register_not_agree_contract));
                    return true;
                } else {
                    return super.onBeforeValidate(v);
                }
            }

        });
        mUserContact = (TextView) view.findViewById(R.id.user_contact);
        mUserContact.setOnClickListener(this);

        mRegisterAgree = (CheckBox) view.findViewById(R.id.register_agree);
        // Only swaps the register button's background between the enabled and disabled drawables.
        // The click listener stays attached, and the agreement itself is checked in
        // onBeforeValidate.
        mRegisterAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRegisteredButton.setBackgroundResource(R.drawable.button_background);
                } else {
                    mRegisteredButton.setBackgroundResource(R.drawable.button_background_disabled);
                }
            }
        });
    }

    /**
     * The success view is inflated once and reused. The keyboard is hidden while the form is still
     * attached, because the window token comes from mAuthContainer; then the form is removed and
     * the success view is added to the same parent. mTitleBarListener is set again after
     * resetTitle, and since the success view now has a parent, start navigation leads to the main
     * page. Drag-to-close is turned off on this page.
     */
    private void showSuccessfullPage() {
        if (mSuccessfullyView == null) {
            mSuccessfullyView = getActivity().getLayoutInflater().inflate(R.layout.layout_fragment_register_successful,
                    null);
        }
        ViewGroup group = (ViewGroup) mAuthContainer.getParent();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAuthContainer.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        group.removeView(mAuthContainer);
        group.addView(mSuccessfullyView);
        getCustomActivity().resetTitle();
        getCustomActivity().setTextTitle(getResources().getString(R.string.register_successful_title));
        getCustomActivity().getTitleBar().setTitleBarnavigationListener(mTitleBarListener);
        getCustomActivity().setDragClosedEnable(false);
        // With isRegis equal to "1", the success image is replaced, and the tip text is blanked if
        // the layout has it.
        if ("1".equals(isRegis)){
            ImageView mBtSuccessful = (ImageView) mSuccessfullyView.findViewById(R.id.successful_image);
            mBtSuccessful.setImageResource(R.drawable.register_succefull_image);
            if (mSuccessfullyView.findViewById(R.id.tv_tip) != null) {
                TextView tex = (TextView) mSuccessfullyView.findViewById(R.id.tv_tip);
                 tex.setText("");
            }
        }

    }

    /**
     * Sets the register title and an end navigation item, then installs the shared listener;
     * nothing happens if the activity has no title bar. Start navigation returns true and goes to
     * the main page only while the success view is attached, and returns false before that. End
     * navigation always opens the login screen.
     */
    private void setupTitleBar() {
        TitleBarView titlebar = getCustomActivity().getTitleBar();
        if (titlebar != null) {
            titlebar.resetTitle();
            titlebar.setTextTitle(getResources().getString(R.string.register_title));
            titlebar.addEndNavigationItem(getActivity().getLayoutInflater().inflate(
                    R.layout.layout_register_titlebar_end_navigation, null));
            mTitleBarListener = new TitleBarView.TitleBarNavigationListener() {
                @Override
                public boolean onStartNavigation() {
                    if (mSuccessfullyView != null && mSuccessfullyView.getParent() != null) {
                        getCustomActivity().showMainPage(null);
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean onEndNavigation() {
                    getCustomActivity().jumpToLogin();
                    return true;
                }
            };
            titlebar.setTitleBarnavigationListener(mTitleBarListener);
        }
    }

    /**
     * The password icon flips visibility. The agreement link opens WebViewActivity with the
     * agreement page address in the "url" extra. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_password:
                toggleShowPasswordState();
                break;
            case R.id.user_contact:
                Intent intent_user_contact = new Intent(getActivity(), WebViewActivity.class);
                intent_user_contact.putExtra("url", "http://m.lendingapp.example/#agreement");
                startActivity(intent_user_contact);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the SMS code only when the field is empty, so a code the user already typed is not
     * overwritten.
     */
    private void setSmsCode(String smsCode) {
        if (TextUtils.isEmpty(mMmsEdit.getText())) {
            mMmsEdit.setText(smsCode);
        }
    }

    /**
     * The icon's selected state records visibility. Selected shows plain text without suggestions;
     * unselected uses the password variation. The selection is read before setInputType and
     * restored after it, so the cursor stays where it was.
     */
    private void toggleShowPasswordState() {
        boolean selected = !mShowPassword.isSelected();
        mShowPassword.setSelected(selected);
        int end = mPasswordEdit.getSelectionStart();
        int start = mPasswordEdit.getSelectionEnd();
        mPasswordEdit.setInputType(selected ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordEdit.setSelection(end, start);
    }

    /**
     * Result 0 shows the success page, and 2 starts the resend countdown. Result 7 removes the
     * value stored under that code and passes it, as a String, to setSmsCode. Any other code gets
     * only the base handling.
     */
    @Override
    public void onUiResult(int resultCode) {
        super.onUiResult(resultCode);
        switch (resultCode) {
            case 0:
                showSuccessfullPage();
                break;
            case 2:
                getCustomActivity().beginSendSmsTimer(mSendSmsCodeButton, RegisterFragment.this);
                break;
            case 7:
                setSmsCode((String) removeResult(resultCode));
                break;
            default:
                break;
        }
    }

    /**
     * Tag for the fragment placed by show().
     */
    private final static String TAG = RegisterFragment.class.getSimpleName();
    private TitleBarView.TitleBarNavigationListener mTitleBarListener;
    private FormatEditText mUsernameEdit;
    private FormatEditText mMmsEdit;
    private FormatEditText mPasswordEdit;
    private FormatEditText mInviteCodeEdit;
    private Button mSendSmsCodeButton;
    private ImageView mShowPassword;
    private Button mRegisteredButton;
    private TextView mUserContact;
    private CheckBox mRegisterAgree;
    private View mAuthContainer;
    /**
     * Success view, inflated on first use and kept for later calls.
     */
    private View mSuccessfullyView;
}
