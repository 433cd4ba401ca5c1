/*
 * Shows a list of banks fetched from the server and returns the tapped one to the calling
 * activity. onCreate starts the request in initData, then initView attaches BankListAdapter to the
 * ListView. The response listener appends one Bank per JSON entry to the shared list and notifies
 * the adapter, which draws each row with an icon from showIcon and three limit labels. Tapping a
 * row sends its displayed name back as the "bankName" extra with result code 200 and closes the
 * screen; the back area closes it without setting a result.
 */
package com.briletor.platform.account_wealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.briletor.platform.R;
import com.briletor.platform.model.Bank;
import com.briletor.platform.utils.HXHttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankListActivity extends Activity {

	/**
	 * Context the adapter uses to inflate row layouts.
	 */
	public Context mContext = this;

	private BankListAdapter adapter;
	/**
	 * Written only by the response callback in initData and read by the adapter by position; it
	 * starts empty, so no rows show until data arrives.
	 */
	public ArrayList<Bank> list = new ArrayList<Bank>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_list);

		// The request runs asynchronously, so the views can be built afterwards; the response
		// listener checks adapter for null before notifying it.
		initData();
		initView();
	}

	private void initData() {

		HXHttpUtils util = new HXHttpUtils(this);
		util.getBankList(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject != null) {
					try {
						// Expects a body shaped like {"data": {"bank": [...]}}; a missing key
						// throws JSONException and ends in showError.
						JSONArray jsonarray = jsonObject.getJSONObject("data").getJSONArray("bank");
						Bank bank = new Bank();
						Log.i("bank", jsonarray.toString());
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject arr = jsonarray.getJSONObject(i);

							// All six keys are required; if an entry lacks one, getString throws,
							// the loop stops, and entries added before it stay in the list.
							String bank_code = arr.getString("bank_code");
							String bank_name = arr.getString("bank_name");
							String remark = arr.getString("remark");
							String today = arr.getString("today");
							String tomonth = arr.getString("tomonth");
							String toonce = arr.getString("toonce");
							list.add(new Bank(bank_code, bank_name, remark, today, tomonth, toonce));
							// Runs once per appended row, so three entries cause three refreshes;
							// it is skipped if initView has not yet created the adapter.
							if (adapter!=null) {
								adapter.notifyDataSetChanged();
							}
						}

					} catch (JSONException e) {
						util.showError();
					}
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				util.showError();
				
			}
		});
	}

	private void initView() {
		RelativeLayout iv_choosebank_back = (RelativeLayout) findViewById(R.id.iv_choosebank_back);
		
		iv_choosebank_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		ListView lv_bank_list = (ListView) findViewById(R.id.lv_bank_list);
		adapter = new BankListAdapter();
		lv_bank_list.setAdapter(adapter);
		
		lv_bank_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The name is read from the tapped row's TextView rather than from getItem, which
				// returns null in this adapter.
				TextView tv = (TextView) view.findViewById(R.id.tv_choosebank_bankname);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_choosedone);
			
				iv.setVisibility(View.VISIBLE);
				
				Intent intent = new Intent();
				intent.putExtra("bankName", tv.getText().toString());
				// The caller must check for result code 200 and read the "bankName" extra; this is
				// the only place a result is set.
				setResult(200, intent);
				finish();
				
			}});
		
	}

	/**
	 * Called from getView for every bound row; the default case matters because a recycled row
	 * view would otherwise keep the previous bank's icon.
	 */
	private void showIcon(ImageView iv, String bank_name) {
		// The name must match one of these strings exactly. Any other name clears the ImageView's
		// current drawable.
		switch (bank_name) {
		case "中国银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zg));
			break;
		case "招商银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zs));
			break;
		case "工商银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_gh));
			break;
		case "建设银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_jh));
			break;
		case "交通银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_jt));
			break;
		case "光大银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_gd));
			break;
		case "兴业银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_xy));
			break;
		case "农业银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_nh));
			break;
		case "广发银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_gf));
			break;
		case "浦发银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_shpdfz));
			break;
		case "邮政储蓄银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zgyz));
			break;
		case "中信银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zx));
			break;
		case "民生银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_ms));
			break;
		case "华夏银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_hx));
			break;
		case "平安银行":
			iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_pa));
			break;
		default:
			iv.setImageDrawable(null);
			break;
		}
	}

	/**
	 * Reads list directly, so notifyDataSetChanged is enough to show newly appended banks.
	 */
	private class BankListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row is inflated and has its child views looked up and cached in a
			// ViewHolder tag; a recycled view reuses the cached references.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_bank_list,
						null);
				holder.iv_bank_icon = (ImageView) convertView.findViewById(R.id.iv_bank_icon);
				holder.iv_choosedone = (ImageView) convertView.findViewById(R.id.iv_choosedone);
				holder.tv_choosebank_bankname = (TextView) convertView.findViewById(R.id.tv_choosebank_bankname);
				holder.tv_choosebank_limitso = (TextView) convertView.findViewById(R.id.tv_choosebank_limitso);
				holder.tv_choosebank_limitsd = (TextView) convertView.findViewById(R.id.tv_choosebank_limitsd);
				holder.tv_choosebank_limitsm= (TextView) convertView.findViewById(R.id.tv_choosebank_limitsm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Bank bank = list.get(position);
			showIcon(holder.iv_bank_icon, bank.bank_name);
			holder.tv_choosebank_bankname.setText(bank.bank_name);
			// For toonce "5000" this shows "单笔限额5000,"; the monthly label, last of the three, has
			// no trailing comma.
			holder.tv_choosebank_limitso.setText("单笔限额"+bank.toonce+",");
			holder.tv_choosebank_limitsd.setText("单日限额"+bank.today+",");
			holder.tv_choosebank_limitsm.setText("单月限额"+bank.tomonth);

			return convertView;
		}

		/**
		 * Holds one row's child views so findViewById runs once per inflated view.
		 */
		private class ViewHolder {

			ImageView iv_bank_icon;
			ImageView iv_choosedone;
			TextView  tv_choosebank_bankname;
			TextView  tv_choosebank_limitso;
			TextView  tv_choosebank_limitsd;
			TextView  tv_choosebank_limitsm;
		}

	}
}
