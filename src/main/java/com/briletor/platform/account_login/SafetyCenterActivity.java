/*
 * Shows a list of security settings: the login password, changing and recovering the trade
 * password, a gesture-password switch, and a gesture-change row linked to it as a child. Each row
 * is a SaftyCommnItem whose id picks the target in the click handler. The targets are an account
 * screen, a web page, or GesturePwdActivity in a mode chosen by whether the gesture password is
 * on. Any click sets a flag so later resumes redraw the list, which re-reads the gesture setting
 * for the switch.
 */
package com.briletor.platform.account_login;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.briletor.platform.R;
import com.briletor.platform.TitleBarActivity;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.common.FastTabLimitedItemClickListener;
import com.briletor.platform.common.MultipleViewAdapter;
import com.briletor.platform.utils.SPUtils;

public class SafetyCenterActivity extends TitleBarActivity {
    private ListView mView;
    private MultipleViewAdapter mAdapter;
    private boolean mIsMayNeedRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackgroundColor(getResources().getColor(R.color.mainpage_devider_color));
        // 0xffffffff is opaque white in ARGB, so the title bar stands out against the list
        // background colour set just above.
        getTitleBar().setBackgroundColor(0xffffffff);
        setContentView(R.layout.layout_fragment_mutil_list);
        mView = (ListView) findViewById(R.id.multi_list_listview);
        setTextTitle(getResources().getString(R.string.account_info_safty));
        initAdapter(mView);
    }

    private void initAdapter(ListView view) {
        mAdapter = new MultipleViewAdapter(this);
        MultipleViewAdapter adapter = mAdapter;
        Resources resource = getResources();
        // Spacer rows separate the login group from the trade and gesture group; they carry empty
        // text.
        adapter.add(new MultipleViewAdapter.SpacerItem(resource
                .getDimensionPixelOffset(R.dimen.account_info_spacer_height), ""));
        adapter.add(new SaftyCommnItem(new SaftyCommnInfo(SaftyCommnInfo.ID_LOGIN, resource
                .getString(R.string.safety_login_pwd), resource
                .getString(R.string.safety_login_pwd_summary), R.layout.layout_item_safe_common, false)));
        adapter.add(new MultipleViewAdapter.SpacerItem(resource
                .getDimensionPixelOffset(R.dimen.account_info_spacer_height), ""));

        adapter.add(new SaftyCommnItem(new SaftyCommnInfo(SaftyCommnInfo.ID_TRADE, resource
                .getString(R.string.safety_trade_pwd), null, R.layout.layout_item_safe_common, false)));
        adapter.add(new SaftyCommnItem(new SaftyCommnInfo(SaftyCommnInfo.ID_TRADE1,
                resource.getString(R.string.safety_trade_pwd1), null, R.layout.layout_item_safe_common, false)));

        // Held as an Item so it can be passed to setParent on the change-gesture row below.
        MultipleViewAdapter.Item item = new SaftyCommnItem(new SaftyCommnInfo(SaftyCommnInfo.ID_GESTRUE,
                resource.getString(R.string.safety_gesture_pwd), "", R.layout.layout_item_safe_common, true));
        adapter.add(item);
        SaftyCommnItem modify = new SaftyCommnItem(new SaftyCommnInfo(SaftyCommnInfo.ID_MODIFY_GESTURE,
                resource.getString(R.string.safety_modify_gesture_pwd), "", R.layout.layout_item_safe_common, false));
        // Links the change-gesture row to the gesture switch row, whose isEnableChild is true only
        // while the gesture password is on.
        modify.setParent(item);
        adapter.add(modify);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new FastTabLimitedItemClickListener() {

            @Override
            public void onRealItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Spacer rows are not SaftyCommnItem, so clicks on them do nothing.
                Object obj = parent.getItemAtPosition(position);
                if (obj != null && obj instanceof SaftyCommnItem) {
                    mIsMayNeedRefresh = true;
                    SaftyCommnInfo saftyInfo = ((SaftyCommnItem) obj).saftyInfo;
                    switch (saftyInfo.id) {
                    case SaftyCommnInfo.ID_LOGIN: {
                        Intent modifyLoginIntent = new Intent(SafetyCenterActivity.this, HanXinAccountActivity.class);
                        modifyLoginIntent.putExtra("fragment_type", 3);
                        startActivity(modifyLoginIntent);
                        break;
                    }

                    case SaftyCommnInfo.ID_TRADE: {
                        Intent ModifyIntent = new Intent(SafetyCenterActivity.this, WebViewActivity.class);
                        // Changing and recovering the trade password both open web pages in
                        // WebViewActivity, passed in the url extra.
                        ModifyIntent.putExtra("url", "https://m.fintech.example/#/modifyTradePassword");
                        startActivity(ModifyIntent);
                        break;
                    }

                    case SaftyCommnInfo.ID_TRADE1: {
                        //  忘记交易密码
                        Intent forgetIntent = new Intent(SafetyCenterActivity.this, WebViewActivity.class);
                        forgetIntent.putExtra("url", "https://m.fintech.example/#/forgetTradePassword");
                        startActivity(forgetIntent);
                        break;
                    }
                    case SaftyCommnInfo.ID_GESTRUE: {
                        // The mode passed to GesturePwdActivity depends on the current setting: 1
                        // while it is off, 4 while it is on. The change row always passes 3.
                        boolean isEnable = SPUtils.isGesturePwdEnable();
                        if (!isEnable) {
                            Intent intent = new Intent(SafetyCenterActivity.this, GesturePwdActivity.class);
                            intent.putExtra("mode", 1);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SafetyCenterActivity.this, GesturePwdActivity.class);
                            intent.putExtra("mode", 4);
                            startActivity(intent);
                        }
                        break;
                    }
                    case SaftyCommnInfo.ID_MODIFY_GESTURE: {
                        Intent intent = new Intent(SafetyCenterActivity.this, GesturePwdActivity.class);
                        intent.putExtra("mode", 3);
                        startActivity(intent);
                        break;
                    }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Once a click sets the flag it stays true, so every later resume notifies the adapter and
        // the rows rebind against the current gesture setting.
        if (mIsMayNeedRefresh) {
            mIsMayNeedRefresh = true;
            refresh();
        }
        super.onResume();
    }

    private void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the switch checkbox to the adapter's holder. bindView casts the view tag to this type,
     * which holds because onCreateViewHolder returns it.
     */
    static class SaftyViewHolder extends MultipleViewAdapter.InfoViewHolder {
        CheckBox switchView;
    }
    
    static class SaftyCommnInfo extends MultipleViewAdapter.CommonInfo {
        /**
         * Ids only need to be distinct, since the click handler switches on them.
         */
        public static final int ID_LOGIN = 0;
        public static final int ID_TRADE = 1;
        public static final int ID_TRADE1 = 4;
        public static final int ID_GESTRUE = 2;
        public static final int ID_MODIFY_GESTURE = 3;
        int id;
        boolean showSwitch;
        /**
         * Only id and showSwitch are kept here; title, summary and layout go to CommonInfo.
         */
        public SaftyCommnInfo(int id,String titleRes,String summaryRes,int type,boolean showSwitch){
            super(0, titleRes, summaryRes, type, 0);
            this.showSwitch = showSwitch;
            this.id = id;
        }

    }
    
    static class SaftyCommnItem extends MultipleViewAdapter.InfoItem {
        private SaftyCommnInfo saftyInfo;
        public SaftyCommnItem(SaftyCommnInfo info) {
            super(info);
            saftyInfo = info;
        }

        @Override
        public void bindView(View convertView) {
            super.bindView(convertView);
            SaftyViewHolder holder = (SaftyViewHolder) convertView.getTag();
            // The switch row shows a checkbox mirroring SPUtils and hides the arrow as INVISIBLE,
            // keeping its space. Other rows remove the checkbox with GONE and show the arrow.
            if(saftyInfo.showSwitch){
                holder.switchView.setVisibility(View.VISIBLE);
                holder.switchView.setChecked(SPUtils.isGesturePwdEnable());
                holder.mArrow.setVisibility(View.INVISIBLE);
            }else{
                holder.switchView.setVisibility(View.GONE);
                holder.mArrow.setVisibility(View.VISIBLE);
            }
            holder.mTitle.setEnabled(isEnable());
            // A row whose isEnable() is false has its title disabled and is hidden with GONE.
            convertView.setVisibility(isEnable() ? View.VISIBLE : View.GONE);
        }

        @Override
        public MultipleViewAdapter.InfoViewHolder onCreateViewHolder() {
            return new SaftyViewHolder();
        }

        @Override
        public void bindViewHolder(MultipleViewAdapter.InfoViewHolder holder, View convertView) {
            super.bindViewHolder(holder, convertView);
            ((SaftyViewHolder)holder).switchView = (CheckBox) convertView.findViewById(R.id.item_switch);
        }
        @Override
        public boolean isEnableChild() {
            // True only for the switch row while the gesture password is enabled; every other row
            // returns false.
            return saftyInfo.showSwitch && SPUtils.isGesturePwdEnable();
        }
    }
}
