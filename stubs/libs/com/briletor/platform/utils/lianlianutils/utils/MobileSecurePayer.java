// Stand-in for the LianLian pay SDK's MobileSecurePayer: no payment is made. pay() answers
// through the handler: a Message with the given `what` whose obj is a result JSON String. The
// result comes from the package-private hook resultBuilder, which by default answers "the user
// cancelled the payment" (ret_code 1006, never 0000); only a test in this package may replace it.
package com.briletor.platform.utils.lianlianutils.utils;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

    /** Builds the result JSON text for the order JSON text given to pay(). */
    interface ResultBuilder {
        String build(String content);
    }

    static final ResultBuilder UNPAID = content -> {
        JSONObject order = BaseHelper.string2JSON(content);
        JSONObject result = new JSONObject();
        try {
            result.put("ret_code", "1006");
            result.put("ret_msg", "用户中途取消支付");
            result.put("oid_partner", order.optString("oid_partner"));
            result.put("no_order", order.optString("no_order"));
            result.put("money_order", order.optString("money_order"));
        } catch (JSONException e) {
            // plain string values
        }
        return result.toString();
    };

    /** The test hook: the function that answers every pay() call. */
    static ResultBuilder resultBuilder = UNPAID;

    public boolean pay(String content, Handler handler, int what, Activity activity, boolean isTest) {
        if (handler == null) {
            return false;
        }
        String result = resultBuilder.build(content);
        System.out.println("LianLian pay stand-in: order " + content + " answered " + result);
        handler.sendMessage(handler.obtainMessage(what, result));
        return true;
    }
}
