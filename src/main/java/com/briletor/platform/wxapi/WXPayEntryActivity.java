/*
 * Shows the charge-result screen after a WeChat payment. onCreate hands the launch intent to the
 * WeChat API, which calls back onResp. On a failed pay response, the handler closes the screen and
 * shows a toast, while a success leaves the screen open. The screen shows the amount stored under
 * "money" in SPUtils and a new balance worked out from the stored account total. initData must run
 * before initView, because initView parses that amount. The two buttons lead to another charge or
 * to the product list.
 */
package com.briletor.platform.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.account_wealth.BindedCardToChargeActivity;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.SPUtils;
import com.briletor.platform.utils.TimeUtils;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private Context mContext = WXPayEntryActivity.this;
	private String money,date;

	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 marks a successful payment and changes nothing. Any other value finishes
            // the activity and shows a payment-failed toast.
            switch (msg.what) {
                case 1:
                    break;
                default:
                    finish();
                    CommonUtils.showToast(WXPayEntryActivity.this, "支付失败");
                    break;
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_success);
		
		// handleIntent reads the WeChat response carried by the launch intent and delivers it to
		// onResp on this handler.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		initData();
		initView();
		btnClick();
	}
	
	private void initData(){
		getIntent();
		money=SPUtils.getString("money", mContext);
		date=TimeUtils.getTime(TimeUtils.getCurrentTimeInLong());
	}
	
	private void btnClick(){
		Button bt_continue_charge=(Button)findViewById(R.id.bt_continue_charge);
		bt_continue_charge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BindedCardToChargeActivity.class);
				intent.putExtra("code", "2");
				startActivity(intent);
			}
		});
		
		Button bt_continue_invest=(Button)findViewById(R.id.bt_continue_invest);
		bt_continue_invest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HanXinWealthyActivity.showProduct(WXPayEntryActivity.this);
			}
		});
	}
	
	private void initView() {
		// The pattern adds grouping and two decimals, so 1234.5 is shown as "1,234.50".
		DecimalFormat mPropertyFormat = new DecimalFormat(",##0.00");
		TextView tv_charge_success_amount=(TextView)findViewById(R.id.tv_charge_success_amount);
		Double amount = Double.valueOf(money);
		tv_charge_success_amount.setText(mPropertyFormat.format(amount != null ? amount : 0));
		TextView tv_charge_success_type=(TextView)findViewById(R.id.tv_charge_success_type);
		tv_charge_success_type.setText("微信支付");
		TextView tv_charge_success_time=(TextView)findViewById(R.id.tv_charge_success_time);
		tv_charge_success_time.setText(TimeUtils.getTime(TimeUtils.getCurrentTimeInLong()));
		TextView tv_charge_success_left=(TextView)findViewById(R.id.tv_charge_success_left);
		String Balance=SPUtils.getField("AccountTotal");
		// new BigDecimal throws NumberFormatException on a non-numeric string. Example: a stored
		// total of "500" and money of "100" give 100 × 0.9940 = 99.4, so the text reads "599.40元".
		// d3 passes through a double and can carry binary error, which the two-decimal format
		// rounds away.
		BigDecimal bg1 = new BigDecimal(Balance);
		BigDecimal bg2 = new BigDecimal(money);
		BigDecimal bg3 = new BigDecimal("0.9940");
		// New balance: old balance plus the charged amount minus the fee
		double d3=bg2.multiply(bg3).doubleValue();
		BigDecimal bg4 = new BigDecimal(d3);
		LogUtils.d(d3+"xxxxxxxxx");
		tv_charge_success_left.setText(mPropertyFormat.format(bg1.add(bg4).doubleValue())+"元");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent, and handleIntent then passes
		// its response to onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: response to a WeChat pay request
		if (resp.getType() == 5) {
			// errCode 0 means the payment succeeded. Any nonzero code goes down the failure path.
			if (resp.errCode == 0) {
				handler.sendEmptyMessage(1);
				Log.e("test", ""+resp.errCode);
			}
			else {
				handler.sendEmptyMessage(2);
			}
		}
	}

    @Override
    protected void onDestroy() {
    	finish();
    	super.onDestroy();
    }

}
