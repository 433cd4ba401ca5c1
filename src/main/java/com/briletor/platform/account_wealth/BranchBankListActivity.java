/*
 * Lists the bank branches found for a bank, a city code and a typed name, and returns the picked
 * branch name to the caller with result code 200. The launching intent supplies bank_code,
 * city_code and city. The search box starts with the city text minus its last character. A search
 * runs at start and again after each edit. Each search is numbered, so only the newest request's
 * response fills the list that the adapter shows.
 */
package com.briletor.platform.account_wealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支行
 * 
 */
public class BranchBankListActivity extends Activity {

    private String bank_code;

    public Context mContext = this;
    private String city_code;
    private String city;

    // 筛选
    private EditText et_branch_name;
    // listview
    private ListView lv_branchbank;

    // list数据
    private ArrayList<String> list = new ArrayList<String>();

    // adapter
    private BranchAdapter adapter;

    // 最近一次搜索的序号
    private int searchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_bank_list);

        initData();
        initView();

    }

    /**
     * 初始化view
     */
    private void initView() {
        RelativeLayout rl_branchbank_back = (RelativeLayout) findViewById(R.id.rl_branchbank_back);
        rl_branchbank_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // listview
        lv_branchbank = (ListView) findViewById(R.id.lv_branchbank);
        adapter = new BranchAdapter();
        lv_branchbank.setAdapter(adapter);
        lv_branchbank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reads the name from list, not through the adapter, whose getItem returns null.
                String s= list.get(position);
                Intent intent = new Intent();
                intent.putExtra("branch", s);
                setResult(200, intent);
                finish();
            }
        });

        ImageView iv_search_branchbank = (ImageView) findViewById(R.id.iv_search_branchbank);
        iv_search_branchbank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String branchname = et_branch_name.getText().toString();
                // Each click takes a new number that the callback compares with searchSeq, so with
                // searches 1 and 2 in flight a late reply to 1 is dropped.
                final int seq = ++searchSeq;

                HXHttpUtils utils = new HXHttpUtils(mContext);
                utils.getBranchBank(new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        if (seq != searchSeq) {
                            return;
                        }
                        Log.i("branch", responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray dataarray = data.getJSONArray("data");
                            // The list is cleared only after the response has parsed this far, so
                            // the old results stay visible until then.
                            list.clear();
                            int l = dataarray.length();
                            for (int i = 0; i < l; i++) {
                                JSONObject jo = dataarray.getJSONObject(i);
                                String brabank_name = jo
                                        .getString("brabank_name");
                                list.add(brabank_name);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // Any parse error, including missing data keys, counts as no such bank
                            // in the area and empties the list.
                            CommonUtils.showToast(mContext, "该地区没有此银行");
                            list.clear();
                            adapter.notifyDataSetChanged();
                            e.printStackTrace();
                        }

                    }

                    // A network failure leaves the current list as it is.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                }, bank_code, branchname, city_code);
            }
        });
        // Assigned before the first performClick, because the click handler reads this field.
        et_branch_name = (EditText) findViewById(R.id.et_branch_name);
        try {
            // Drops the last character of city, so "ABC" becomes "AB"; a null or empty city throws
            // here and is caught, leaving the box empty.
            et_branch_name.setText(city.substring(0, city.length()-1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Runs the first search by hand, because the text above was set before the watcher was
            // attached.
            iv_search_branchbank.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 输入变化时重新搜索
        et_branch_name.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search, and searchSeq keeps only the reply to the last
                // one.
                iv_search_branchbank.performClick();
            }
        });
        
    }

    /**
     * 获取intent数据
     */
    private void initData() {
        Intent intent = getIntent();
        bank_code = intent.getStringExtra("bank_code");
        city_code = intent.getStringExtra("city_code");
        city = intent.getStringExtra("city");
    }

    private class BranchAdapter extends BaseAdapter {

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
            // Inflates a fresh row on every call without reusing convertView, and shows the name
            // at the same position in list.
            View v = View.inflate(mContext, R.layout.item_branch_bank, null);
            TextView tv = (TextView) v.findViewById(R.id.branch_name);
            tv.setText(list.get(position));
            return v;
        }

    }
}
