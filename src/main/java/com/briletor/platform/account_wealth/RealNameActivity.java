/*
 * Runs real-name verification: the user types a name and an ID number, both are checked on the
 * device, and only a pair that passes is sent with the stored "userId" to the server through
 * HXHttpUtils.toFindAuth. A reply with status 1 opens a success dialog, starts a refresh of the
 * user info and account, and saves the name and ID locally. Any other status shows a mismatch
 * toast. The "flag" extra read in initData decides which buttons the success dialog offers.
 */
package com.briletor.platform.account_wealth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.utils.CheckIDCard;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc： 实名认证页面
 */
public class RealNameActivity extends Activity {

    private EditText et_realname_name;
    private EditText et_realname_idnumber;
    private Context mContext = this;
    /**
     * Set once in initData and read only when the success dialog is built.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        initData();
        initView();
    }

    /**
     * flag is "withdraw" for the withdraw button's start: the success dialog then offers binding a
     * card. Any other value, including null, gets the charge screen BindCardToChargeActivity1.
     */
    private void initData() {
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
    }

    private void initView() {
        ImageView iv_realname_back = (ImageView) findViewById(R.id.iv_realname_back);
        iv_realname_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealNameActivity.this.finish();
            }
        });
        et_realname_name = (EditText) findViewById(R.id.et_realname_name);
        et_realname_idnumber = (EditText) findViewById(R.id.et_realname_idnumber);
        Button bt_realname_auth = (Button) findViewById(R.id.bt_realname_auth);
        bt_realname_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_realname_name.getText().toString().trim();
                String id = et_realname_idnumber.getText().toString().trim();

                CheckIDCard cid = new CheckIDCard();
                // The name must be two to five characters from the range U+4E00 to U+9FA5,
                // optionally followed by more such groups, each joined by one of the listed dot
                // characters; a single character or a Latin letter fails.
                String reg = "^[\\u4E00-\\u9FA5]{2,5}(?:(•|•)[\\u4E00-\\u9FA5]{2,5})*$";
                boolean nameM = name.matches(reg);
                boolean idM = cid.isValidatedAllIdcard(id);

                // Empty fields are reported before format errors, and name problems before ID
                // problems, so each tap shows one toast for the first failing check.
                if (TextUtils.isEmpty(name)) {
                    CommonUtils.showToast(mContext, "请输入正确的中文姓名");
                } else if (TextUtils.isEmpty(id)) {
                    CommonUtils.showToast(mContext, "请输入您的身份证号");
                } else if (!nameM) {
                    CommonUtils.showToast(mContext, "请输入正确的中文姓名");
                } else if (!idM) {
                    CommonUtils.showToast(mContext, "请输入正确的身份证号");
                } else if (nameM && idM) {
                    // Only a pair that passed both local checks reaches the server, together with
                    // the user id kept in preferences.
                    String userId = SPUtils.getField("userId");
                    toRealNameAuth(userId, name, id);
                } else {
                    CommonUtils.showToast(mContext, "姓名或身份证号格式不正确,请重新输入");
                }
            }
        });
    }

    //验证失败提示
    private void showAuthFailDialog() {
        CommonUtils.showToast(mContext, "身份证号与姓名不匹配,请重试");
    }

    private void showAuthSuccessDialog() {

        /**
         * 刷新数据
         */
        realRefresh();

        HanXinApplication.getInstance().requestRefreshAccount();

        final UserInfo mUserInfo =  HanXinApplication.getInstance().getUserInfo();
        // The login info is written here from the in-memory UserInfo and written again by
        // realRefresh's success callback with the server's reply, so what stays saved depends on
        // which write comes last.
        SPUtils.saveUserLoginInfo(mUserInfo.toJsonStrings());
        Log.w("realName",mUserInfo.toJsonStrings()+"##");

        CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
        builder.setTitle("提示");
        builder.setMessage("恭喜您,实名认证成功!\n汉金所-国资控股,理财安心!早充值,早投资,早收益,赶快充值吧~");
        HanXinApplication.getInstance().requestRefreshAccount();

        if ("charge".equals(flag)) {
            builder.setPositive("立即充值", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(mContext, BindCardToChargeActivity.class));
                    RealNameActivity.this.finish();
                }
            });
        } else if ("withdraw".equals(flag)) {
            // The withdraw button opens BindCardToChargeActivity, the same screen the charge
            // button uses.
            builder.setPositive("立即提现", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(mContext, BindCardToChargeActivity.class));
                    RealNameActivity.this.finish();
                }
            });
        }
        // The products button is added for every flag value and closes this screen after opening
        // the list.
        builder.setNegative("看看产品", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HanXinWealthyActivity.showProduct(RealNameActivity.this);

                RealNameActivity.this.finish();
            }
        });
        // The withdraw flag keeps its own button; every other start gets the charge screen.
        if (!"withdraw".equals(flag)) {
            builder.setPositive("立即充值", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(mContext, BindCardToChargeActivity1.class));
                    RealNameActivity.this.finish();
                }
            });
        }
        // build runs only after every button is set, so it must stay last.
        builder.build();
    }

    // 实名认证刷新
    private void realRefresh() {
        String userId = SPUtils.getField("userId");
        // The user info is fetched for the stored userId; on failure nothing is done, so the copy
        // saved in showAuthSuccessDialog remains.
        HXHttpUtils.toRefreshUserInfo(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                SPUtils.saveUserLoginInfo(responseInfo.result);

                HanXinApplication.getInstance().requestRefreshAccount();

                Log.w("realName", responseInfo.result + "realName");
                Log.w("realName",SPUtils.getUserLoginInfo()+"qq");
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        }, userId);
    }

    // 实名验证
    private void toRealNameAuth(String userId, final String name, final String id) {
        // The helper is tied to this activity and also reports network failures through showError.
        final HXHttpUtils util = new HXHttpUtils(this);
        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // optInt yields 0 when "status" is missing or not a number, so only an
                    // explicit status of 1 counts as success; for example {"status":1} opens the
                    // dialog while {"status":0} or {} shows the mismatch toast.
                    int status = jsonObject.optInt("status");
                    if (status == 1) {
                        // 实名认证成功
                        try {
                            showAuthSuccessDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                            // 本地保存认证成功的姓名和身份证号
                            SPUtils.saveRealNameInfo(name, id);
                    } else {
                        // 验证失败
                        showAuthFailDialog();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is printed and the user gets no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                util.showError();
            }
        };
        util.toFindAuth(callback, userId, name, id);
    }

}
