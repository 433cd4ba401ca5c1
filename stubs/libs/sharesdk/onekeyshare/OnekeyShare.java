// Stand-in for ShareSDK's one-key share panel: no panel is shown. show() prints what it was given
// to System.out and reports onComplete to the callback on the main thread, as if the first
// platform not hidden (in the order Wechat, WechatMoments, SinaWeibo, QQ, QZone, TencentWeibo)
// had been picked and had shared.
package sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class OnekeyShare {

    private static final String[] PLATFORMS = {
            Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME, TencentWeibo.NAME
    };

    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private final Set<String> hidden = new LinkedHashSet<String>();
    private PlatformActionListener callback;

    /**
     * This does nothing in the stub; in ShareSDK it makes authorization go through the web page
     * rather than the platform's installed app.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        fields.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        fields.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        fields.put("text", text);
    }

    public void setUrl(String url) {
        fields.put("url", url);
    }

    public void setComment(String comment) {
        fields.put("comment", comment);
    }

    public void setSite(String site) {
        fields.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        fields.put("siteUrl", siteUrl);
    }

    public void addHiddenPlatform(String platform) {
        hidden.add(platform);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        String name = null;
        for (String candidate : PLATFORMS) {
            if (!hidden.contains(candidate)) {
                name = candidate;
                break;
            }
        }
        System.out.println("ShareSDK stand-in: one-key share to " + name + " " + fields
                + " hidden " + hidden);
        final PlatformActionListener target = callback;
        final Platform platform = ShareSDK.getPlatform(name);
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    target.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>()));
        }
    }
}
