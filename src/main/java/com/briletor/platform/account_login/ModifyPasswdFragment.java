/*
 * Lets a logged-in user change their password. Three fields collect the current password, the new
 * one and the new one repeated, and the confirm button's listener checks them in turn before
 * asking the host activity to make the change for the current user id. When the result comes back
 * through onUiResult, a dialog that cannot be cancelled appears. Its two buttons, handled by this
 * fragment's dialog listener, open the product screen or finish the activity.
 */
package com.briletor.platform.account_login;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.ui.FormatEditText;
import com.briletor.platform.utils.CommonUtils;

public class ModifyPasswdFragment extends AcountFragment implements DialogInterface.OnClickListener{
    private FormatEditText mOriginPasswd;
    private FormatEditText mNewPasswd;
    private FormatEditText mConfirmPasswd;
    private Button mConfirmButton;
    private static final String TAG = "modifypwd";

    /**
     * Same container replacement as the other account screens, committed even if state has already
     * been saved.
     */
    public static void show(FragmentManager fm) {
        ModifyPasswdFragment f = new ModifyPasswdFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragments_container, f, TAG);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_modify_password, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mOriginPasswd = (FormatEditText) v.findViewById(R.id.modify_password_first_input);
        mNewPasswd = (FormatEditText) v.findViewById(R.id.modify_password_second_input);
        mConfirmPasswd = (FormatEditText) v.findViewById(R.id.modify_password_third_input);
        mConfirmButton = (Button) v.findViewById(R.id.modify_password_button_confirm);
        
        // Only the current and new password fields go to ConfirmClickListener. The repeat field is
        // checked by hand in onSuccessClick.
        mConfirmButton.setOnClickListener(new FormatEditText.ConfirmClickListener(mOriginPasswd,mNewPasswd) {
            
            @Override
            public void onSuccessClick(View v) {
				Resources res = getActivity().getResources();
                CharSequence newPasswd = mNewPasswd.getText();
                CharSequence confirmPasswd = mConfirmPasswd.getText();
                // Checks run in order: an empty repeat first, then a mismatch. For example, new
                // "abc123" with repeat "abc12" shows the mismatch toast and sends no request.
                if (TextUtils.isEmpty(confirmPasswd)) {
                    getCustomActivity().showToast(res.getString(R.string.error_message_empty_passwd_retrive_passwd_confirm));
                } else if (!TextUtils.equals(newPasswd, confirmPasswd)) {
                    getCustomActivity().showToast(res.getString(R.string.error_message_passwd_not_accordance));
                } else {
                	// If the application holds no user info, nothing is sent and no message is
                	// shown.
                	UserInfo mUserInfo = HanXinApplication.getInstance().getUserInfo();
                	if (mUserInfo != null) {
                		// The passwords are trimmed only here. The equality check above compared
                		// the untrimmed text, so "abc " and "abc" count as different there.
                		getCustomActivity().modifyPasswd(mUserInfo.userId, CommonUtils.toTrimedString(mOriginPasswd.getText()), CommonUtils.toTrimedString(newPasswd),ModifyPasswdFragment.this);
                	}
                }
            }
            
            @Override
            public boolean onBeforeValidate(View v) {
				// An empty current password shows its own message and returns true instead of
				// falling through to the superclass check.
				Resources res = getActivity().getResources();
                CharSequence originPwd = mOriginPasswd.getText();
                if (TextUtils.isEmpty(originPwd)) {
                    getCustomActivity().showToast(res.getString(R.string.error_message_empty_passwd_origin));
                    return true;
                }
                return super.onBeforeValidate(v);
            }
        });
    }

    @Override
    public void onUiResult(int uiType) {
        // The superclass handles the result first, then the success dialog is shown.
        super.onUiResult(uiType);
        showSuccessFullyDialog();
    }

    private void showSuccessFullyDialog() {
        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        Resources res = getResources();
        builder.setTitle(res.getString(R.string.retrive_password_dialog_title));
        builder.setMessage(res.getString(R.string.modify_password_dialog_message));
        // The dialog cannot be cancelled, so the user has to pick one of the two buttons handled
        // in onClick.
        builder.setCancelable(false);
        builder.setNegative(res.getString(R.string.modify_password_dialog_button_goto_product), this);
        builder.setPositive(res.getString(R.string.modify_password_dialog_goto_safetycenter), this);
        Dialog d = builder.build();
        d.show();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title and the white title bar are set before super.onActivityCreated runs.
        getCustomActivity().setTextTitle(R.string.modify_password_title);
        getCustomActivity().getTitleBar().setBackgroundColor(Color.WHITE);
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button value falls through with no action.
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            getActivity().finish();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            HanXinWealthyActivity.showProduct(getActivity());
            break;
        }
    }
}
