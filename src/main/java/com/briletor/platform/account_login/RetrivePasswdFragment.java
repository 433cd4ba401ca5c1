/*
 * Runs a two-step password reset: step one takes a mobile number and SMS code, step two a new
 * password typed twice. Each step is an OperationInfo on a stack, and bindOperation copies the top
 * entry's labels, hints, saved text and input rules onto the same two fields. Pushing moves
 * forward, and popping from the title bar goes back with the earlier text restored. Confirm
 * snapshots the fields into the top entry and calls the activity, which answers through
 * onUiResult: a token result pushes step two, and a success result opens a dialog. The send-SMS
 * button chains three HTTP requests, each fed by the previous response.
 */
package com.briletor.platform.account_login;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.ui.FormatEditText;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrivePasswdFragment extends AcountFragment implements DialogInterface.OnClickListener {
    private static final String TAG = "RetrivePasswdFragment";
    private Button mSendSmsButton;
    private Button mConfirmButton;

    private TextView mFirstLabelView;
    private TextView mSecondLabelView;
    private FormatEditText mFirstInputView;
    private FormatEditText mSecondInputView;

    /**
     * Token delivered with result 3 once the SMS code is accepted; it is sent with the new
     * password in step two.
     */
    private String mToken;
    /**
     * Steps of the flow, with the top entry being the one on screen; it stays empty until the
     * first bindOperation pushes the default step.
     */
    private Stack<OperationInfo> mOperationStack = new Stack<OperationInfo>();

    private void initTitle() {
        TitleBarView titlebar = getCustomActivity().getTitleBar();
        titlebar.resetTitle();
        titlebar.setTextTitle(R.string.retrive_password_title);
        titlebar.setTitleBarnavigationListener(new TitleBarView.TitleBarNavigationListener() {

            @Override
            public boolean onStartNavigation() {
                // Back only pops when a step lies below the current one. On step two the stack
                // holds 2 entries, so the pop leaves step one, which bindOperation redraws with
                // the number and code captured when confirm was pressed. With only step one on the
                // stack nothing is popped and false is returned.
                boolean valid = mOperationStack.size() > 1;
                if (valid) {
                    mOperationStack.pop();
                    bindOperation();
                }

                return valid;
            }

            @Override
            public boolean onEndNavigation() {
                return false;
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_retrive_password, null);
        // init must run before bindOperation, because bindOperation writes to the views that init
        // looks up.
        init(view);
        bindOperation();
        getCustomActivity().mayBeginEnableTimer(mSendSmsButton);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
    }

    /**
     * Replaces whatever is in fragments_container with a fresh instance, so the step stack always
     * starts empty. commitAllowingStateLoss lets the swap run even after the activity state was
     * saved, at the cost of losing it if that state is restored.
     */
    public static void show(FragmentManager fm) {
        RetrivePasswdFragment fragment = new RetrivePasswdFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragments_container, fragment, TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init(View view) {
        mFirstLabelView = (TextView) view.findViewById(R.id.retrive_password_first_label);
        mSecondLabelView = (TextView) view.findViewById(R.id.retrive_password_second_label);
        mFirstInputView = (FormatEditText) view.findViewById(R.id.retrive_password_first_input);
        mSecondInputView = (FormatEditText) view.findViewById(R.id.retrive_password_second_input);
        mSendSmsButton = (Button) view.findViewById(R.id.retrive_password_send_sms);
        // The send handler is wrapped with only the mobile field, whereas confirm passes both
        // fields; the request chain lives in onSuccessClick.
        mSendSmsButton.setOnClickListener(new FormatEditText.ConfirmClickListener(mFirstInputView) {
        	@Override
        	public void onSuccessClick(View v) {
        	    // One HXHttpUtils instance is shared by all three nested callbacks, so every
        	    // failure path reports through the same showError.
        	    final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
        	    // Chain: fetch ip, then ip key, then request the sms code.
        	    utils.getIp(new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        utils.showError();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.i("ip成功", response.result);
                        try {
                            JSONObject json = new JSONObject(response.result.toString());
                            // The code field is read but never compared, here and in the two later
                            // responses. A missing or non-integer field throws JSONException,
                            // which lands in the showError branch.
                            json.getInt("code");
                            // The address from the first response becomes the argument of the
                            // second request.
                            final String address = json.getString("address");
                            utils.getipkeys(new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException error, String arg1) {
                                    Log.i("短信失败", arg1);
                                    utils.showError();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> response) {
                                    Log.i("ipkey成功", response.result);
                                    try {
                                        JSONObject json = new JSONObject(response.result.toString());
                                        json.getInt("code");
                                        // The result field of the second response is sent together
                                        // with the trimmed mobile number in the third request.
                                        String result = json.getString("result");
                                        utils.getSms(new RequestCallBack<String>() {
                                            @Override
                                            public void onFailure(HttpException error, String arg1) {
                                                Log.i("短信失败", arg1);
                                                utils.showError();
                                            }

                                            @Override
                                            public void onSuccess(ResponseInfo<String> response) {

                                                Log.i("短信成功", response.result);
                                                try {
                                                    JSONObject json = new JSONObject(response.result
                                                            .toString());
                                                    json.getInt("code");
                                                    String message = json.getString("message");
                                                    // Shows the server's message field as a toast.
                                                    CommonUtils.showToast(getCustomActivity(), message);
                                                } catch (JSONException e) {
                                                    utils.showError();
                                                    e.printStackTrace();
                                                }

                                            }

                                        },mFirstInputView.getText().toString().trim(), result);
                                    } catch (JSONException e) {
                                        utils.showError();
                                        e.printStackTrace();
                                    }
                                }

                            }, address);
                        } catch (JSONException e) {
                            utils.showError();
                            e.printStackTrace();
                        }
                    }
                });
        	    // The countdown starts as soon as the first request is issued, without waiting for
        	    // any response, so it also runs when a request later fails.
        	    getCustomActivity().beginSendSmsTimer(mSendSmsButton, RetrivePasswdFragment.this);
        	}
        });

        mConfirmButton = (Button) view.findViewById(R.id.retrive_password_button_confirm);
        // Confirm is wrapped with both fields, and handleConfirm runs only through onSuccessClick.
        mConfirmButton.setOnClickListener(new FormatEditText.ConfirmClickListener(mFirstInputView, mSecondInputView) {

            @Override
            public void onSuccessClick(View v) {
                handleConfirm();
            }
        });
    }

    private void bindOperation() {
        // On the first bind the stack is empty, so the default step is pushed first; otherwise
        // Stack.peek would throw EmptyStackException.
        if (mOperationStack.size() == 0) {
            initDefaultOperation();
        }

        OperationInfo entry = mOperationStack.peek();
        mFirstLabelView.setText(entry.mFirstLabel);
        mSecondLabelView.setText(entry.mSecondLabel);
        mFirstInputView.setHint(entry.mFirstInputHint);
        mFirstInputView.setText(entry.mFirstInputText);
        mSecondInputView.setHint(entry.mSecondInputHint);
        mSecondInputView.setText(entry.mSecondInputText);
        mSendSmsButton.setVisibility(entry.mShowingSendSms ? View.VISIBLE : View.GONE);
        // Only the right padding changes. It takes one of two dimensions depending on whether the
        // send button is visible, while left, top and bottom keep their current values.
        int left = mSecondInputView.getPaddingLeft();
        int top = mSecondInputView.getPaddingTop();
        int bottom = mSecondInputView.getPaddingBottom();
        if (entry.mShowingSendSms) {
            mSecondInputView.setPadding(left, top,
                    getResources().getDimensionPixelSize(R.dimen.retrive_text_padding_sms_visible), bottom);
        } else {
            mSecondInputView.setPadding(left,top,
                    getResources().getDimensionPixelSize(R.dimen.retrive_text_padding_sms_invisible), bottom);
        }
        TitleBarView titleBar = getCustomActivity().getTitleBar();

        mFirstInputView.requestFocus();
        Resources res = getActivity().getResources();
        // The end step masks both fields as passwords, while the other step restricts both to
        // numeric input.
        if (entry.mEnd) {
            mSecondInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mFirstInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mConfirmButton.setText(R.string.retrive_password_button_submit);

            // The numbers given to setValidateType are FormatEditText codes set per field; step
            // two sets a code on the first password field and 0 on the confirmation field.
            mFirstInputView.setValidateType(256);
            mFirstInputView.setEmptyMessage(res
                    .getString(R.string.error_message_empty_passwd_retrive_passwd));
            mFirstInputView.setErrorMessage(res
                    .getString(R.string.error_message_bad_format_passwd_retrive_passwd));

            mSecondInputView.setValidateType(0);
            // setFilters replaces the whole filter list, so this empty array drops the
            // six-character cap that step one put on this field. Without it the confirmation
            // password would be cut at six characters.
            mSecondInputView.setFilters(new InputFilter[0]);
            titleBar.setTextTitle(R.string.retrive_password_reset_title);
        } else {
            // show mobile number.
            mSecondInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            mFirstInputView.setInputType(InputType.TYPE_CLASS_NUMBER);

            mConfirmButton.setText(R.string.retrive_password_button_next_step);

            mFirstInputView.setValidateType(16);
            mFirstInputView.setEmptyMessage(res
                    .getString(R.string.error_message_empty_mobile_retrive_passwd));

            mSecondInputView.setValidateType(65536);
            // Caps the SMS code field at six characters.
            mSecondInputView.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(6)
            });

            titleBar.setTextTitle(R.string.retrive_password_title);
        }
    }

    private void initDefaultOperation() {
        // Default step: mobile label and hint, SMS code label and hint, send button shown, not the
        // end step.
        Resources res = getResources();
        mOperationStack.push(new OperationInfo(res.getString(R.string.retrive_password_label_mobile_number), res
                .getString(R.string.retrive_password_label_sms_code), res
                .getString(R.string.retrive_password_hint_mobile_number), res
                .getString(R.string.retrive_password_hint_sms_code), true, false));
    }

    private void handleConfirm() {
        OperationInfo currentOperation = mOperationStack.peek();
        // The current text is saved into the step before checking, so a later pop back to this
        // step restores what was typed.
        currentOperation.peekInfo(mFirstInputView.getText(), mSecondInputView.getText());

        Resources res = getActivity().getResources();
        if (currentOperation.mEnd) {
            String newPasswd = currentOperation.mFirstInputText;
            // The checks run in order, empty first and then mismatch, and each shows a toast and
            // returns without a request. Example: "abc123" and "abc124" pass the empty check, fail
            // TextUtils.equals, and show the mismatch toast.
            if (TextUtils.isEmpty(newPasswd)) {
                getCustomActivity().showToast(
                        res.getString(R.string.error_message_empty_passwd_retrive_passwd_confirm));
                return;
            }

            if (!TextUtils.equals(newPasswd, currentOperation.mSecondInputText)) {
                getCustomActivity().showToast(
                        res.getString(R.string.error_message_passwd_not_accordance));
                return;
            }

            // Sends the token saved from result 3 with the new password, passing this fragment
            // along.
            getCustomActivity().retrivePasswd(mToken, newPasswd, this);
        } else {
            // Step one records the number through setLastUsername, then hands number and code to
            // validateSmsCode.
            setLastUsername(currentOperation.mFirstInputText);
            getCustomActivity().validateSmsCode(currentOperation.mFirstInputText,
                    currentOperation.mSecondInputText, this);
        }
    }

    private void doNext() {
        Resources res = getResources();
        // Step two has new-password and confirm labels and hints, no send button, and is the end
        // step; it is drawn right away.
        mOperationStack.push(new OperationInfo(res.getString(R.string.retrive_password_label_new_password), res
                .getString(R.string.retrive_password_label_confirm_password), res
                .getString(R.string.retrive_password_hint_new_password), res
                .getString(R.string.retrive_password_hint_confirm_password), false, true));
        bindOperation();
    }

    private void showSuccessFullyDialog() {
        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        Resources res = getResources();
        builder.setTitle(res.getString(R.string.retrive_password_dialog_title));
        builder.setMessage(res.getString(R.string.retrive_password_dialog_message));
        // The dialog is built non-cancelable, and both of its buttons report to this fragment's
        // onClick.
        builder.setCancelable(false);
        builder.setNegative(res.getString(R.string.retrive_password_dialog_button_goto_manage_money), this);
        builder.setPositive(res.getString(R.string.retrive_password_dialog_button_goto_account), this);
        Dialog d = builder.build();
        d.show();
    }

    private void setSmsCode(String code) {
        // An incoming code is filled in only while step one is shown and the code field is empty,
        // so a code the user already typed is never overwritten.
        if (!mOperationStack.isEmpty() && !mOperationStack.peek().mEnd
                && TextUtils.isEmpty(mSecondInputView.getText())) {
            mSecondInputView.setText(code);
        }
    }

    @Override
    public void onUiResult(int what) {
        // Result 2 restarts the send timer, 3 takes the token through removeResult and advances, 4
        // opens the success dialog, and 7 offers a code to setSmsCode. Other values are ignored.
        super.onUiResult(what);
        switch (what) {
        case 2: {
            getCustomActivity().beginSendSmsTimer(mSendSmsButton, this);
            break;
        }
        case 3: {
            String token = (String) removeResult(what);
            mToken = token;
            doNext();
            break;
        }
        case 4: {
            showSuccessFullyDialog();
            break;
        }
        case 7: {
            setSmsCode((String) removeResult(what));
            break;
        }
        default:
            break;

        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        // Negative leads to the product list and positive to the account page; other button values
        // do nothing.
        case Dialog.BUTTON_NEGATIVE: {
            //  招标的理财列表
            HanXinWealthyActivity.showProduct(getActivity());
            break;
        }

        case Dialog.BUTTON_POSITIVE: {
            //  帐户
            HanXinWealthyActivity.showAccount(getActivity());
            break;
        }
        }
    }

    /**
     * Settings for one step: labels, hints and flags are fixed at construction, while the input
     * texts are filled only by peekInfo and stay null until then.
     */
    private static class OperationInfo {
        public OperationInfo(String firstLabel, String secondLabel, String firstInputHint, String secondInputHint,
                boolean showingSendSms, boolean end) {
            mFirstLabel = firstLabel;
            mSecondLabel = secondLabel;
            mFirstInputHint = firstInputHint;
            mSecondInputHint = secondInputHint;
            mShowingSendSms = showingSendSms;
            mEnd = end;
        }

        public void peekInfo(CharSequence first, CharSequence second) {
            // Null text is stored as an empty string.
            mFirstInputText = first == null ? "" : first.toString();
            mSecondInputText = second == null ? "" : second.toString();
        }

        String mFirstLabel;
        String mSecondLabel;
        String mFirstInputHint;
        String mSecondInputHint;
        String mFirstInputText;
        String mSecondInputText;
        boolean mShowingSendSms;
        boolean mEnd;
    }

}
