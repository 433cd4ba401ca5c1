// Stand-in for the WeChat SDK's WXAPIFactory: hands out the stand-in IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPIStandIn(context, appId);
    }
}
