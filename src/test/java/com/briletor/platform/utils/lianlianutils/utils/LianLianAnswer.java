/*
 * Switches MobileSecurePayer's static resultBuilder, which every later payment reads, between a
 * success answer and UNPAID. A test calls paid() before it pays and restore() afterwards.
 */
package com.briletor.platform.utils.lianlianutils.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Tests only: makes the LianLian stand-in answer "paid" (and completes the order in the backend stand-in). */
public final class LianLianAnswer {

    private LianLianAnswer() {
    }

    public static void paid() {
        // The builder gets the order as a JSON string; the success answer echoes its no_order and
        // money_order.
        MobileSecurePayer.resultBuilder = content -> {
            JSONObject order = BaseHelper.string2JSON(content);
            // The order is marked paid in the backend before the answer is returned.
            backend.BackendServer.payChargeOrder(order.optString("no_order"));
            try {
                return new JSONObject().put("ret_code", "0000").put("ret_msg", "交易成功").put("result_pay", "SUCCESS")
                        .put("no_order", order.optString("no_order")).put("money_order", order.optString("money_order"))
                        .put("settle_date", "20240101").toString();
            } catch (JSONException e) {
                // JSONObject.put throws only on a null key or an invalid number, so a failure here
                // is treated as a broken test.
                throw new AssertionError(e);
            }
        };
    }

    public static void restore() {
        MobileSecurePayer.resultBuilder = MobileSecurePayer.UNPAID;
    }
}
