/*
 * Sets WXAPIStandIn's static payAnswer to an ERR_OK response that echoes the request's prepayId,
 * or back to UNPAID; restore() undoes paid() for later tests.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

/** Tests only: makes the WeChat stand-in answer "paid". */
public final class WeChatAnswer {

    private WeChatAnswer() {
    }

    public static void paid() {
        WXAPIStandIn.payAnswer = req -> {
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.prepayId = req.prepayId;
            return resp;
        };
    }

    public static void restore() {
        WXAPIStandIn.payAnswer = WXAPIStandIn.UNPAID;
    }
}
