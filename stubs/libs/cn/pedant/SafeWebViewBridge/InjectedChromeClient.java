// Stand-in for SafeWebViewBridge's InjectedChromeClient: makes the public static methods of a class
// (first parameter a WebView) callable from the page's JavaScript as window.<name>.<method>(...).
// Once a page has loaded past 25%, a small JS object is injected whose methods send
// prompt(JSON {method, types, args}); onJsPrompt finds the static method by name and argument
// count, invokes it and answers the prompt with JSON {code, result}.
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class InjectedChromeClient extends WebChromeClient {

    private final List<Method> methods = new ArrayList<Method>();
    private final String injectScript;
    private boolean injected;

    public InjectedChromeClient(String injectedName, Class<?> injectedClass) {
        Set<String> names = new LinkedHashSet<String>();
        for (Method method : injectedClass.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && params.length > 0
                    && params[0] == WebView.class) {
                methods.add(method);
                names.add(JSONObject.quote(method.getName()));
            }
        }
        String name = JSONObject.quote(injectedName);
        injectScript = "javascript:(function(){if(window[" + name + "])return;var o={};"
                + "function c(n,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i];"
                + "t.push(x==null?'null':typeof x);v.push(x==null?null:x);}"
                + "var r=JSON.parse(prompt(JSON.stringify({method:n,types:t,args:v}))||'{}');"
                + "if(r.code!=200)throw new Error(r.result);return r.result;}"
                + "[" + String.join(",", names) + "].forEach(function(n){"
                + "o[n]=function(){return c(n,arguments);};});window[" + name + "]=o;})()";
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            injected = false;
        } else if (!injected) {
            view.loadUrl(injectScript);
            injected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        JSONObject call;
        try {
            call = new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        if (!call.has("method")) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm(invoke(view, call.optString("method"), call.optJSONArray("args")));
        return true;
    }

    private String invoke(WebView view, String name, JSONArray args) {
        int count = args == null ? 0 : args.length();
        JSONObject answer = new JSONObject();
        try {
            Method method = null;
            for (Method m : methods) {
                if (m.getName().equals(name) && m.getParameterTypes().length == count + 1) {
                    method = m;
                    break;
                }
            }
            if (method == null) {
                return answer.put("code", 500).put("result", "no method " + name + "/" + count).toString();
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[count + 1];
            values[0] = view;
            for (int i = 0; i < count; i++) {
                values[i + 1] = convert(args.isNull(i) ? null : args.get(i), types[i + 1]);
            }
            Object value = method.invoke(null, values);
            answer.put("code", 200);
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                answer.put("result", value);
            } else if (value != null) {
                answer.put("result", String.valueOf(value));
            }
        } catch (InvocationTargetException e) {
            putError(answer, String.valueOf(e.getCause()));
        } catch (Exception e) {
            putError(answer, String.valueOf(e));
        }
        return answer.toString();
    }

    private static void putError(JSONObject answer, String message) {
        try {
            answer.put("code", 500).put("result", message);
        } catch (JSONException ignored) {
            // keys and values are plain strings and numbers
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return value == null ? null : String.valueOf(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
        }
        boolean numeric = type == int.class || type == Integer.class || type == long.class
                || type == Long.class || type == float.class || type == Float.class
                || type == double.class || type == Double.class;
        if (!numeric) {
            return value;
        }
        Number number = value instanceof Number ? (Number) value
                : value == null ? Integer.valueOf(0) : Double.valueOf(String.valueOf(value));
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return number.doubleValue();
    }
}
