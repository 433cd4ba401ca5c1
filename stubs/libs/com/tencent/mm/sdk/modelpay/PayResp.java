// Stand-in for the WeChat SDK's PayResp: the answer to a PayReq (type 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String prepayId;

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
