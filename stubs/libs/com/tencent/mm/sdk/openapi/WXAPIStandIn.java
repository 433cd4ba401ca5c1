// Stand-in for the WeChat SDK's IWXAPI implementation: no payment is made. sendReq of a PayReq
// starts <package>.wxapi.WXPayEntryActivity (as WeChat does) with the answer in the intent, and
// handleIntent turns that intent back into a PayResp for the handler's onResp. The answer comes
// from the package-private hook payAnswer, which by default answers "cancelled by the user"
// (errCode -2); only a test in this package may replace it.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXAPIStandIn implements IWXAPI {

    /** Builds the answer to a pay request. */
    interface PayAnswer {
        PayResp answer(PayReq req);
    }

    static final PayAnswer UNPAID = req -> {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = req.prepayId;
        return resp;
    };

    /** The test hook: the function that answers every pay request. */
    static PayAnswer payAnswer = UNPAID;

    private static final String EXTRA_ERR_CODE = "wxapi_stand_in_err_code";
    private static final String EXTRA_ERR_STR = "wxapi_stand_in_err_str";
    private static final String EXTRA_PREPAY_ID = "wxapi_stand_in_prepay_id";

    private final Context context;
    private String appId;

    WXAPIStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        PayResp resp = payAnswer.answer((PayReq) req);
        String pkg = context.getPackageName();
        final Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
        intent.putExtra(EXTRA_ERR_CODE, resp.errCode);
        intent.putExtra(EXTRA_ERR_STR, resp.errStr);
        intent.putExtra(EXTRA_PREPAY_ID, resp.prepayId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        System.out.println("WeChat stand-in: pay request for " + appId + " answered errCode "
                + resp.errCode);
        new Handler(Looper.getMainLooper()).post(() -> context.startActivity(intent));
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
        handler.onResp(resp);
        return true;
    }
}
