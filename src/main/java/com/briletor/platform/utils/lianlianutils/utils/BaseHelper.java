package com.briletor.platform.utils.lianlianutils.utils;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** JSON and dialog helpers for the LianLian pay flow. */
public class BaseHelper {

    private BaseHelper() {
    }

    /**
     * The object's non-null String instance fields as a JSON object text, in declaration order,
     * keyed by field name. Returns "{}" for null.
     */
    public static String toJSONString(Object obj) {
        JSONObject json = new JSONObject();
        if (obj == null) {
            return json.toString();
        }
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(obj);
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (IllegalAccessException | JSONException e) {
                // a field that cannot be read is left out
            }
        }
        return json.toString();
    }

    /** The text as a JSON object; an empty object when the text is null or not a JSON object. */
    public static JSONObject string2JSON(String str) {
        if (str != null) {
            try {
                return new JSONObject(str);
            } catch (JSONException e) {
                // falls through to the empty object
            }
        }
        return new JSONObject();
    }

    /** Shows a simple message dialog with an OK button. */
    public static void showDialog(Activity context, String title, String message, int iconId) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
