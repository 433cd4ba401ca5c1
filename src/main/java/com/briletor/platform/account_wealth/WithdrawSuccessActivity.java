/*
 * Shows the result of a withdrawal from the extras "money", "bankName", "bankNum", "actualPr" and
 * "pr": the formatted amount, the card's last digits, the bank name with a matching icon, the fee
 * pair and a balance computed as the stored "AccountTotal" minus the amount. onCreate fills the
 * fields in initData before initView reads them. Two buttons lead on, one to the invite screen and
 * one to the account page.
 */
package com.briletor.platform.account_wealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.product.broker.BrokerActivity;
import com.briletor.platform.utils.MathUtils;
import com.briletor.platform.utils.SPUtils;

import java.text.DecimalFormat;

/**
 * 提现成功
 */
public class WithdrawSuccessActivity extends Activity {

    private String money;
    private String bankName;
    private String bankNum;
    /**
     * The two fee strings are shown side by side and never parsed, so any text passes through.
     */
    private String mActualPr;
    private String mPr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);

        initData();
        initView();
        initClick();
    }

    private void initClick() {
        // Button listeners are set after initView, and initView catches parse failures, so a bad
        // amount does not stop them being attached.
        Button bt_invite_friend = (Button) findViewById(R.id.bt_invite_friend);
        bt_invite_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrokerActivity.showInvestUI(WithdrawSuccessActivity.this);
            }
        });
        Button bt_to_myaccount = (Button) findViewById(R.id.bt_to_myaccount);
        bt_to_myaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HanXinWealthyActivity.showAccount(WithdrawSuccessActivity.this, true);
            }
        });

    }

    /**
     * Every extra is read as a string; a missing one stays null.
     */
    private void initData() {
        Intent intent = getIntent();
        money = intent.getStringExtra("money");
        bankName = intent.getStringExtra("bankName");
        bankNum = intent.getStringExtra("bankNum");
        mActualPr = intent.getStringExtra("actualPr");
        mPr = intent.getStringExtra("pr");

        Log.w("手续费", mActualPr + "#" + mPr);
    }

    private void initView() {

        // A NumberFormatException from money or AccountTotal ends the method at the failing parse,
        // so every view after that point keeps its layout text.
        try {

            // 提现金额
            final DecimalFormat mPropertyFormat = new DecimalFormat(",##0.00");
            TextView tv_withdraw_success_amount = (TextView) findViewById(R.id.tv_withdraw_success_amount);
            // The same format serves the amount and the balance: money "1234.5" shows as
            // "1,234.50".
            tv_withdraw_success_amount.setText(mPropertyFormat.format(Double.valueOf(money) != null ? Double.valueOf(money) : 0));

            // 尾号
            TextView tv_withdraw_success_type = (TextView) findViewById(R.id.tv_withdraw_success_type);
            // The label prefix is followed by bankNum exactly as received.
            tv_withdraw_success_type.setText("尾号" + bankNum);
            // 银行名
            TextView tv_withdraw_suc_bankname = (TextView) findViewById(R.id.tv_withdraw_suc_bankname);
            tv_withdraw_suc_bankname.setText(bankName);
            // 银行图标
            ImageView iv_withdraw_suc_bankicon = (ImageView) findViewById(R.id.iv_withdraw_suc_bankicon);
            // The icon is chosen from the bank name text, so it must match one of the cases in
            // showIcon.
            showIcon(iv_withdraw_suc_bankicon, bankName);

            //手续费
            TextView tv_withdraw_success_fee = (TextView) findViewById(R.id.tv_withdraw_success_fee);
            // The amount is parsed once here and reused for the balance subtraction below.
            double m = Double.parseDouble(money);
            // For example actualPr "2" and pr "5" give "2元/5元".
            tv_withdraw_success_fee.setText(mActualPr + "元/" + mPr + "元");


            // 账户余额
            TextView tv_withdraw_success_left = (TextView) findViewById(R.id.tv_withdraw_success_left);
            // The balance is read from preferences rather than the intent and must parse as a
            // number.
            String left = SPUtils.getField("AccountTotal");
            // The amount is parsed as double for MathUtils.sub. For example, AccountTotal
            // "1000" and money "200.5" show "799.50元".
            Double f = Double.parseDouble(left);
            tv_withdraw_success_left.setText(mPropertyFormat.format(MathUtils.sub(f, m)) + "元");
            Log.w("手续", left + "ss" + f + "ss" + m);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the drawable by exact string match on the bank name; a name outside the listed cases
     * leaves the image view as the layout set it, and a null name makes the String switch throw
     * NullPointerException.
     */
    private void showIcon(ImageView iv, String bank_name) {
        switch (bank_name) {
            case "农业银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_nh));
                break;
            case "华夏银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_hx));
                break;
            case "光大银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_gd));
                break;
            case "兴业银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_xy));
                break;
            case "中信银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zx));
                break;
            case "民生银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_ms));
                break;
            case "平安银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_pa));
                break;
            case "招商银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zs));
                break;
            case "广发银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_gf));
                break;
            case "邮储银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zgyz));
                break;
            case "浦发银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_shpdfz));
                break;
            case "交通银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_jt));
                break;
            case "中国工商银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_gh));
                break;
            case "中国银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zg));
                break;
            case "建设银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_jh));
                break;
        }
    }

}
