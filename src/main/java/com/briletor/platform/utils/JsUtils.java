/*
 * loadJs evaluates the asset script once into a scope kept in sScope, and runScript later calls a
 * named function from that scope, so runScript needs a prior successful loadJs. Both methods are
 * synchronized on the class. Each pairs Context.enter with Context.exit in a finally block, so the
 * Rhino context is released even when evaluation throws.
 */
package com.briletor.platform.utils;

import com.briletor.platform.HanXinApplication;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 运行 assets 中的输入校验脚本 (js/validInput.js), 由 Rhino 解释执行.
 */
public class JsUtils {

	private static final String SCRIPT = "js/validInput.js";

	private static Scriptable sScope;

	/**
	 * 加载脚本; 成功返回 true. 没有脚本时调用方改用 Java 的校验.
	 */
	public static synchronized boolean loadJs() {
		// Later calls reuse the loaded scope instead of evaluating the script again.
		if (sScope != null) {
			return true;
		}
		HanXinApplication app = HanXinApplication.getInstance();
		if (app == null) {
			return false;
		}
		Context cx = enter();
		try {
			Reader reader = new InputStreamReader(app.getAssets().open(SCRIPT), "utf-8");
			try {
				Scriptable scope = cx.initStandardObjects();
				cx.evaluateReader(scope, reader, SCRIPT, 1, null);
				// Stored only after evaluation completes, so a failed load leaves sScope null and
				// the next call tries again.
				sScope = scope;
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return false;
		} finally {
			Context.exit();
		}
		return true;
	}

	/**
	 * 调用脚本中的函数, 返回其结果 (布尔值为 Boolean, 字符串为 String).
	 */
	public static synchronized Object runScript(String function, Object... args) {
		Context cx = enter();
		try {
			Function f = (Function) sScope.get(function, sScope);
			Object[] jsArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				// Java arguments are wrapped for the script, and the result is converted back to a
				// plain Java object.
				jsArgs[i] = Context.javaToJS(args[i], sScope);
			}
			return Context.jsToJava(f.call(cx, sScope, sScope, jsArgs), Object.class);
		} finally {
			Context.exit();
		}
	}

	private static Context enter() {
		Context cx = Context.enter();
		// Android 上没有字节码生成, 只能解释执行
		cx.setOptimizationLevel(-1);
		return cx;
	}
}
