/*
 * Shows the outcome of a finished top-up: the amount from the "money" extra, a fixed payment-type
 * label, the time the screen opens and a balance computed as the stored "AccountTotal" plus that
 * amount. onCreate runs initData before initView because initView parses the money field that
 * initData fills. Two buttons lead onward, one to the card top-up screen and one to the product
 * list.
 */
package com.briletor.platform.account_wealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.utils.SPUtils;
import com.briletor.platform.utils.TimeUtils;

import java.text.DecimalFormat;

/**
 * @desc： 充值成功页面
 */
public class ChargeSuccessActivity extends Activity {

    /**
     * Top-up amount as text from the starting intent; initView parses it, so the extra must hold a
     * number.
     */
    private String money;
    private String date;
    public Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_success);
        initData();
        initView();
        btnClick();
    }

    private void initData() {
        Intent intent = getIntent();
        money = intent.getStringExtra("money");
        date = intent.getStringExtra("date");
    }

    private void btnClick() {
        // Button handlers are attached after initView, once the layout from setContentView is in
        // place.
        Button bt_continue_charge = (Button) findViewById(R.id.bt_continue_charge);
        bt_continue_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,BindedCardToChargeActivity.class);
                intent.putExtra("code","2");
                startActivity(intent);
            }
        });
        Button bt_continue_invest = (Button) findViewById(R.id.bt_continue_invest);
        bt_continue_invest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HanXinWealthyActivity.showProduct(ChargeSuccessActivity.this);
            }
        });
    }

    private void initView() {
        // One format serves both amounts, with grouping by thousands and exactly two decimals, so
        // 1234.5 shows as "1,234.50" and 3 as "3.00".
        DecimalFormat mPropertyFormat = new DecimalFormat(",##0.00");
        TextView tv_charge_success_amount = (TextView) findViewById(R.id.tv_charge_success_amount);
        tv_charge_success_amount.setText(mPropertyFormat.format(Double.valueOf(money) != null ? Double.valueOf(money) : 0));

        TextView tv_charge_success_type = (TextView) findViewById(R.id.tv_charge_success_type);
        // The payment-type label is fixed text and does not depend on the intent.
        tv_charge_success_type.setText("认证支付");
        TextView tv_charge_success_time = (TextView) findViewById(R.id.tv_charge_success_time);
        // The displayed time comes from the clock when the view is built.
        tv_charge_success_time.setText(TimeUtils.getTime(TimeUtils.getCurrentTimeInLong()));
        TextView tv_charge_success_left = (TextView) findViewById(R.id.tv_charge_success_left);
        // The stored "AccountTotal" and the money extra must both parse as numbers. For example,
        // AccountTotal "1000" and money "250.5" show "1,250.50元". Double keeps about fifteen
        // significant digits, so cents stay exact for sums in the millions.
        String left = SPUtils.getField("AccountTotal");
        double f = Double.parseDouble(left);
        double m = Double.parseDouble(money);
        tv_charge_success_left.setText( mPropertyFormat.format(f +m ) + "元");
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
