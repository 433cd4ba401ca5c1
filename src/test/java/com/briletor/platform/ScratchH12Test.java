package com.briletor.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchH12Test {
    static void pic(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/h12_" + name + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void pics() throws Exception {
        HanXinWealthyActivity main = OtherSteps.start(true);
        main.findViewById(R.id.setting).performClick();
        MoreInfoActivity more = AppStart.follow(main, MoreInfoActivity.class);
        AppStart.idleFor(800);
        pic(more, "more");
        OtherSteps.clickRow((ListView) more.findViewById(R.id.multi_list_listview), "会员等级");
        MemberLevelActivity level = AppStart.follow(more, MemberLevelActivity.class);
        AppStart.idleFor(1500);
        pic(level, "level");
        OtherSteps.clickRow((ListView) more.findViewById(R.id.multi_list_listview), "帮助中心");
        WebViewActivity web = AppStart.follow(more, WebViewActivity.class);
        AppStart.idleFor(300);
        android.webkit.WebView wv = (android.webkit.WebView) web.findViewById(R.id.public_webview_webview);
        org.robolectric.Shadows.shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "x", "y");
        AppStart.idleFor(300);
        pic(web, "weberr");
        ((ViewGroup) main.findViewById(R.id.action_menu)).getChildAt(3).performClick();
        AppStart.idleFor(500);
        main.getFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.message).performClick();
        MessageActivity msg = AppStart.follow(main, MessageActivity.class);
        AppStart.idleFor(1500);
        pic(msg, "msg");
    }
}
