/*
 * Hosts the main screen: a bottom tab bar switching among four lazily created fragments, plus tab
 * ids 4 to 6 that open a web page, end the process or open gesture-password setup. Other screens
 * come here through the static show* helpers, which build an explicit intent carrying a
 * "current_item" extra. onCreate and onNewIntent read that extra in showFromIntent, which goes
 * through selectedItemAndIndicator to selectedItem. Tabs 2 and 3 need a logged-in user; otherwise
 * a login screen is launched with a "finish_intent" that points back to this activity. A Volley
 * ImageLoader backed by an in-memory LRU cache loads the packet image, which createView can show
 * in a floating window.
 */
package com.briletor.platform;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.briletor.platform.account_login.GesturePwdActivity;
import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.account_login.MyAcountInfoFragment;
import com.briletor.platform.common.KeyValuePair;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.IndexEntity;
import com.briletor.platform.product.ProductListFragment;
import com.briletor.platform.ui.FloatView;
import com.briletor.platform.ui.PageIndicater;
import com.briletor.platform.ui.PageIndicater.PageItem;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.SPUtils;

public class HanXinWealthyActivity extends TitleBarActivity {
    private static final String TAG = "HanXinWealthyActivity";

    private PageIndicater mPageIndicater;
    /**
     * Slot i holds the fragment for tab i, added under the tag String.valueOf(i); null means that
     * tab has not been created yet.
     */
    private Fragment[] mFragmentSets;

    /**
     * -1 means no tab has been shown; selectedItem checks it to put tab 0 underneath when a
     * redirect happens before any tab exists.
     */
    private int mCurrentSelectedItem = -1;

    private final static String EXTRA_KEY_NEED_RELOAD = "need_reload";
    /**
     * getPageIntent writes the literal "current_item", which must stay equal to this key for
     * showFromIntent to find it.
     */
    private final static String EXTRA_KEY_CURRENTITEM = "current_item";

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowManagerParams = null;
    private FloatView floatView = null;

    private String packetImg;
    private String packetUrl;

    private ImageLoader mImageLoader;

    /**
     * Created on first use and then reused, so both display methods share one request queue and
     * one BitmapCache.
     */
    private ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(HXHttpUtils.sharedQueue(this), new BitmapCache());
        }
        return mImageLoader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setDraggableActivity(false);
        super.onCreate(savedInstanceState);

        // When the app is not preloaded, only the welcome redirect runs; the menu, fragment array
        // and packet fields are left unset.
        if(!HanXinApplication.getInstance().isPreloaded()){
            WelcomPageActivity.startWelcomeActivity(this);
            finish();
        }else{
            setContentView(R.layout.layout_activity_wealthy_main);

            setBackgroundColor(Color.WHITE);

            // Order matters: initMenu finds the indicator, prepareMenu fills it and allocates
            // mFragmentSets, and showFromIntent needs both.
            initMenu();
            prepareMenu();
            showFromIntent();

            getTitleBar().setNeedQuitConfirm(true);

            // When the "mainIntent" extra is absent, packetImg and packetUrl stay null, and
            // displayImg then requests nothing.
            IndexEntity.DataEntity mData = (IndexEntity.DataEntity) getIntent().getSerializableExtra("mainIntent");
            if(getIntent()!=null && mData!=null){
                 packetImg = ((IndexEntity.DataEntity) getIntent().getSerializableExtra("mainIntent")).getPacketImg();
                 packetUrl = ((IndexEntity.DataEntity) getIntent().getSerializableExtra("mainIntent")).getPacketUrl();
            }
            Log.w("packetImg", packetImg + "#");

        }

    }
    /**
     * Both the placeholder and the error image are the same color resource, and Volley scales the
     * result to at most 200 by 200.
     */
    public void displayImg(ImageView iv) {
        // The BitmapCache is created once and shared between calls; the queue is HXHttpUtils' one.
        ImageLoader imageLoader = getImageLoader();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
                R.color.common_color_touming, R.color.common_color_touming);
        if (packetImg!=null){
            imageLoader.get(packetImg, listener,200, 200);
        }

    }
    /**
     * Same as displayImg but for any URL, with no null check before the request.
     */
    public void displayImg1(ImageView iv, String packetImg1) {
        ImageLoader imageLoader = getImageLoader();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
                R.color.common_color_touming, R.color.common_color_touming);
        imageLoader.get(packetImg1, listener,200, 200);
    }

    /**
     * Volley passes as the key its own cache key, which combines the requested size with the URL,
     * so one URL loaded at two sizes takes two entries.
     */
    public class BitmapCache implements ImageLoader.ImageCache {

        /**
         * The capacity is 8 MiB in bytes, because sizeOf reports each bitmap's byte count; a 200
         * by 200 bitmap at 4 bytes per pixel costs 800 * 200 = 160,000 bytes, so about 52 of them
         * fit before the least recently used ones are evicted.
         */
        private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }

    /**
     * Builds a floating button that shows the packet image and opens packetUrl in WebViewActivity
     * when tapped; it uses the application context, so the window is not tied to this activity's
     * own window.
     */
    private void createView() {
        floatView = new FloatView(getApplicationContext());
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HanXinWealthyActivity.this, WebViewActivity.class);
                intent.putExtra("url", packetUrl);
                startActivity(intent);
            }
        });

        displayImg(floatView);

        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // The params object comes from the application, so every change below edits that shared
        // instance.
        windowManagerParams = ((HanXinApplication) getApplication()).getWindowParams();
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
        windowManagerParams.format = PixelFormat.RGBA_8888; // 设置图片格式
        // 设置Window flag
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
        // 以屏幕左上角为原点，设置x、y初始值
        // 设置悬浮窗口长宽数据
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        // The multiply comes before the divide, so integer math keeps precision; on a 1080 by 1920
        // screen x is 864, y is 1920*4/9 = 853, and width and height are both 135, giving a square
        // built from the screen width.
        windowManagerParams.x = screenWidth*8/10;
        windowManagerParams.y = screenHeight*4/9;
        windowManagerParams.width = screenWidth*1/8;
        windowManagerParams.height = screenWidth*1/8;

        // The window stays on screen until it is removed through the window manager.
        windowManager.addView(floatView, windowManagerParams);

    }



    @TargetApi(19)
    @Override
    protected void onNewIntent(Intent intent) {
        // Without setIntent, getIntent would still return the first intent, and showFromIntent and
        // tab 0's arguments would read stale extras.
        setIntent(intent);
        showFromIntent();
    }

    private void showFromIntent() {
        // The fallback is the current tab, or 0 before any tab exists; an intent without the
        // extra, such as one from showCurrent, therefore leaves the shown tab in place.
        int item = getIntent().getIntExtra(
                EXTRA_KEY_CURRENTITEM,
                mCurrentSelectedItem == -1 ? 0 : mCurrentSelectedItem);
        Log.s(TAG, "showFrom Intnet to item: " + item);
        selectedItemAndIndicator(item);
    }

    /**
     * Ids used by these helpers: 0 main, 1 products, 3 for both showMore and showAccount, 4 web
     * page, 5 exit, 6 gesture setup.
     */
    public static final void showMain(Activity parentOrChild){
        showPage(parentOrChild, 0);
    }

    public static final void showMain(Activity parentOrChild, boolean reload){
        showPage(parentOrChild, 0, new KeyValuePair(EXTRA_KEY_NEED_RELOAD, reload));
    }

    public static final void showMore(Activity parentOrChild){
        showPage(parentOrChild, 3);
    }

    public static final void showProduct(Activity parentOrChild){
        showPage(parentOrChild, 1);
    }

    public static final void showAccount(Activity parentOrChild, KeyValuePair... parmas){
        showPage(parentOrChild, 3, parmas);
    }

    public static final void showAccount(Activity parentOrChild, boolean reload){
        showPage(parentOrChild, 3, new KeyValuePair(EXTRA_KEY_NEED_RELOAD, reload));
    }

    public static final void showCurrent(Activity parentOrChild){
        // A negative item makes getPageIntent leave out "current_item", so the activity keeps
        // whatever tab it shows.
        showPage(parentOrChild, -1);
    }

    public static final void showEstablishAcount(Activity parentOrChild){
        showPage(parentOrChild, 4);
    }

    public static final void showExit(Activity parentOrChild){
        showPage(parentOrChild, 5);
    }

    public static final void showSettingGesturePwd(Activity parentOrChild){
        showPage(parentOrChild, 6);
    }

    /**
     * A "finish_intent" already on this intent is passed on unchanged; otherwise the first three
     * logins without a gesture password go to tab 6 and raise the count (0 becomes 1, then 2, then
     * 3), and after that, or once gestures are enabled, tab 3 is the target.
     */
    public final void showLogin(){
        Intent intent = new Intent(this, HanXinAccountActivity.class);
        Intent finishIntent = getIntent().getParcelableExtra(
                "finish_intent");
        if (finishIntent == null) {
            boolean isGesturePwdEnable = SPUtils.isGesturePwdEnable();
            int cnt = SPUtils.getLoginCount();
            if (!isGesturePwdEnable && cnt < 3) {
                SPUtils.saveLoginCount(cnt + 1);
                finishIntent = getPageIntent(6);
            } else {
                finishIntent = getPageIntent(3);
            }
        }
        intent.putExtra("finish_intent",
                finishIntent);
        startActivity(intent);
    }

    /**
     * Same flow as showLogin, except that the later logins go to tab 2 instead of tab 3.
     */
    public final void showLoginFind(){
        Intent intent = new Intent(this, HanXinAccountActivity.class);
        Intent finishIntent = getIntent().getParcelableExtra(
                "finish_intent");
        if (finishIntent == null) {
            boolean isGesturePwdEnable = SPUtils.isGesturePwdEnable();
            int cnt = SPUtils.getLoginCount();
            if (!isGesturePwdEnable && cnt < 3) {
                SPUtils.saveLoginCount(cnt + 1);
                finishIntent = getPageIntent(6);
            } else {
                finishIntent = getPageIntent(2);
            }
        }
        intent.putExtra("finish_intent",
                finishIntent);
        startActivity(intent);
    }

    /**
     * A null activity is ignored, so nothing is started.
     */
    private static final void showPage(Activity parentOrChild, int item, KeyValuePair...params){
        if(parentOrChild != null){
            parentOrChild.startActivity(getPageIntent(item, params));
        }
    }

    /**
     * The component is set explicitly by package and class name; pairs that are null or have an
     * empty key are skipped, and every intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static Intent getPageIntent(int item, KeyValuePair...params){
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.briletor.platform",
                HanXinWealthyActivity.class.getName());
        intent.setComponent(comp);
        if (item >= 0) {
            intent.putExtra("current_item", item);
        }
        if(params != null && params.length>0){
            for (KeyValuePair pair:params){
                if(pair != null && !TextUtils.isEmpty(pair.key)){
                    CommonUtils.putIntentExtra(intent, pair.key, pair.value);
                }
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * After the activity is recreated, the FragmentManager holds the earlier fragments under their
     * tags; putting them back into the array makes selectedItem show them rather than add
     * duplicates, and a missing tag gives null.
     */
    private void restoreFragments(){
        FragmentManager manger = getFragmentManager();
        for (int i = 0; i<mFragmentSets.length; i++){
            mFragmentSets[i] = manger.findFragmentByTag(String.valueOf(i));
        }
    }

    private void initMenu(){
        // The guard keeps the listener from being set twice; taps call selectedItem directly,
        // skipping the logout cleanup in selectedItemAndIndicator.
        if(mPageIndicater == null){
            mPageIndicater = (PageIndicater)findViewById(R.id.action_menu);
            mPageIndicater.setOnItemSelcetedListener(new PageIndicater.OnItemSelectedListener() {
                @Override
                public boolean onItemSelected(PageIndicater.PageItem item, Context context) {
                    selectedItem(item.getOperationId());
                    return true;
                }
            });
        }
    }

    @TargetApi(19)
    private void selectedItem(int item) {
        // Ids 4 to 6 are actions rather than fragments, so they never change mCurrentSelectedItem
        // themselves.
        if(item == 4){
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", "http://ma.bank.example/#/openFuyouAccount");
            startActivity(intent);
        }else if(item == 5){
            finish();
            // The activity is finished first, then the whole app process is ended.
            android.os.Process.killProcess(android.os.Process.myPid());
        }else if(item == 6){
            Intent intent = new Intent(this, GesturePwdActivity.class);
            intent.putExtra("mode", 1);
            startActivity(intent);
            // The gesture screen opens on top; when nothing is shown yet, tab 0 is built
            // underneath so there is a page to return to.
            if(mCurrentSelectedItem == -1){
                selectedItem(0);
            }
        }else if(item >= 0 && item < mFragmentSets.length){
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The login check runs before any fragment is hidden, so the current tab stays visible
            // while the login screen opens.
            if(item == 3 && !HanXinApplication.getInstance().isLogin()){
                showLogin();
                // 尚未显示任何页面时，先显示首页
                if(mCurrentSelectedItem == -1){
                    selectedItem(0);
                }
                return;
            }else if(item == 2 && !HanXinApplication.getInstance().isLogin()){
                showLoginFind();
                // 尚未显示任何页面时，先显示首页
                if(mCurrentSelectedItem == -1){
                    selectedItem(0);
                }
                return;
            }

            // Every existing fragment is hidden and only the target is added or shown, so at most
            // one tab is visible.
            hidAllFragments(transaction);

            if(mFragmentSets[item] == null){
                Fragment fragment = null;
                switch (item){
                    case 0:
                        fragment = new MainPageFragment();
                        Bundle bundle = new Bundle();
                        // Tab 0 gets the activity's "mainIntent" extra as its arguments, under the
                        // key "MainPageFragment".
                        IndexEntity.DataEntity mData = (IndexEntity.DataEntity) getIntent().getSerializableExtra("mainIntent");
                        bundle.putSerializable("MainPageFragment",mData);
                        fragment.setArguments(bundle);
                        break;
                    case 1:
                        fragment = new ProductListFragment();
                        break;
                    case 2:
                        fragment = new FindFragment();
                        break;
                    case 3:
                        fragment = new MyAcountInfoFragment();
                        break;
                }

                // An id with no case leaves the method without committing, so the hides queued
                // above are dropped.
                if(fragment == null){
                    return;
                }

                mFragmentSets[item] = fragment;

                // The tag is the tab index, which is what restoreFragments looks for.
                transaction.add(R.id.fragments_container, mFragmentSets[item], String.valueOf(item));
            }else{
                transaction.show(mFragmentSets[item]);
            }

            mCurrentSelectedItem = item;
            mPageIndicater.setSelectItem(item);

            // commitAllowingStateLoss lets a switch happen after state has been saved, for example
            // from onNewIntent, without an exception, though that change may be lost if the
            // activity is recreated.
            transaction.commitAllowingStateLoss();
        }

    }

    private void selectedItemAndIndicator(int item) {
        // Tab 2 shown without a login (for example after a logout) has its fragment removed so it
        // is rebuilt later; if tab 2 is asked for again, tab 0 is shown first, so the check below
        // then sees 2 != 0, and selectedItem(2) opens the login while tab 0 stays visible.
        if (mCurrentSelectedItem == 2
                && !HanXinApplication.getInstance().isLogin()) {
            if (mFragmentSets[mCurrentSelectedItem] != null) {
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.remove(mFragmentSets[mCurrentSelectedItem]);
                transaction.commitAllowingStateLoss();
                mFragmentSets[mCurrentSelectedItem] = null;
            }
            if (item == 2) {
                selectedItem(0);
            }
        }
        // Asking for the tab already shown does nothing, which avoids an empty transaction.
        if (item != mCurrentSelectedItem) {
            selectedItem(item);
        }
    }

    private void hidAllFragments(FragmentTransaction transaction){
        for (Fragment f : mFragmentSets){
            if(f != null){
                transaction.hide(f);
            }
        }
    }

    /**
     * The operation ids 0 to 3 must match the array indexes and fragment tags used by selectedItem
     * and restoreFragments.
     */
    private void prepareMenu() {
        mPageIndicater.addItem(new PageItem("精选",
                getResources().getDrawable(R.drawable.menu_item_main_page), 0));
        mPageIndicater.addItem(new PageItem(
                getResources().getString(R.string.main_activity_menu_investment),
                getResources().getDrawable(R.drawable.menu_item_investment), 1));
        mPageIndicater.addItem(new PageItem("发现",
                getResources().getDrawable(R.drawable.menu_item_more), 2));
        mPageIndicater.addItem(new PageItem("我",
                getResources().getDrawable(R.drawable.menu_item_account), 3));

        // The array must exist before restoreFragments fills it, and its length is the bound that
        // selectedItem checks.
        mFragmentSets = new Fragment[4];
        restoreFragments();
    }

    @Override
    protected void onDestroy() {
        Log.exit();
        // With the flag cleared, a later onCreate of this activity goes through the welcome screen
        // again.
        HanXinApplication.getInstance().setPreloaded(false);
        super.onDestroy();
    }
}
