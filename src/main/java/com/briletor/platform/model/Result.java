/*
 * Base type for parsed responses. It has public result and code fields marked with @Model paths, a
 * static check that a code equals SUCCESS_CODE, and a builder for a fixed success JSON string.
 */
package com.briletor.platform.model;

import com.briletor.platform.json.Jsonable;
import com.briletor.platform.json.Model;
import com.briletor.platform.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理网络数据的最基本数据模板
 * 实现{@link Jsonable}接口
 */
public class Result implements Jsonable {
    protected static final String TAG = "Result";

    public static final String SUCCESS_CODE = "0000";

    @Model(path = "result")
    public String result;

    @Model(path = "code")
    public String code;

    @Override
    public String toString() {
        return CommonUtils.ReflectUtils.toString(this);
    }

    /**
     * True only for a non-null Result whose code is exactly the text 0000. A null code or the text
     * 0 fails the check.
     */
    public static boolean isSuccessFul(Result result) {
        return result != null && SUCCESS_CODE.equals(result.code);
    }
    public static String getSuccessfullResult(){
        JSONObject object = new JSONObject();
        try {
            object.put("result", "000");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each put has its own try block, so a failure on the first key still lets the code key be
        // added.
        try {
            object.put("code", "0000");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
