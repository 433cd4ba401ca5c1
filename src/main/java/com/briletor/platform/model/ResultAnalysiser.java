/*
 * Turns JSON text or a JSONObject into a Result subclass through one shared ModelAnalysiser, and
 * returns null instead of throwing.
 */
package com.briletor.platform.model;

import android.text.TextUtils;

import com.briletor.platform.json.ModelAnalysiser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分析Result的对象
 */
public class ResultAnalysiser {

    private ModelAnalysiser mOperator;

    public ResultAnalysiser() {
        mOperator = new ModelAnalysiser();
    }

    /**
     * Returns null for a null or empty string and for text that is not a JSON object. Otherwise
     * the parsed object goes to the JSONObject overload.
     */
    public <T extends Result> T analyseResult(String json, Class<T> clazz) {
        if (!TextUtils.isEmpty(json)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(json);
            } catch (JSONException e) {
                return null;
            }
            return analyseResult(obj, clazz);
        }
        return null;
    }

    public <T extends Result> T analyseResult(JSONObject json, Class<T> clazz) {
        if (json != null) {
            return mOperator.analyse(json, clazz);
        }
        return null;
    }

}
