// Stand-in for ShareSDK's entry point: hands out the stand-in platforms by name (null for a name
// it does not know); starting and stopping the SDK does nothing.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        if (name == null) {
            return null;
        }
        switch (name) {
            case SinaWeibo.NAME: return new SinaWeibo();
            case QQ.NAME: return new QQ();
            case QZone.NAME: return new QZone();
            case TencentWeibo.NAME: return new TencentWeibo();
            case Wechat.NAME: return new Wechat();
            case WechatMoments.NAME: return new WechatMoments();
            default: return null;
        }
    }
}
