/*
 * Each operation turns its doubles into BigDecimal through Double.toString, so it works on a
 * value's shortest decimal text rather than its binary form, then returns a double. The
 * DecimalFormat constants are only for display.
 */
package com.briletor.platform.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 金额和利率的精确计算 (BigDecimal) 与显示格式.
 */
public class MathUtils {

	/** 把小数写成百分数, 如 0.085 -> 8.50% */
	public static final DecimalFormat mFormat = new DecimalFormat("#0.00%");
	/** 两位小数, 不分组, 如 1234.50 */
	public static final DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
	/** 最多两位小数, 不分组, 如 100 或 100.5 */
	public static final DecimalFormat mDecimalFormat2 = new DecimalFormat("0.##");
	/** 金额, 千位分组, 两位小数, 如 1,234.50 */
	public static final DecimalFormat mPropertyFormat = new DecimalFormat(",##0.00");
	/** 金额, 千位分组, 最多两位小数, 如 1,234.5 */
	public static final DecimalFormat mPropertyFormat1 = new DecimalFormat(",##0.##");

	public static double add(double v1, double v2) {
		// add(0.1, 0.2) gives 0.3, where plain double addition gives 0.30000000000000004. NaN or
		// infinite inputs throw NumberFormatException, since their text is not a BigDecimal.
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 两个数字字符串相减 */
	public static double subString(String v1, String v2) {
		// Throws NumberFormatException when either string, once trimmed, is not a number.
		return new BigDecimal(v1.trim()).subtract(new BigDecimal(v2.trim())).doubleValue();
	}

	/** 除法, 保留 10 位小数 */
	public static double div(double v1, double v2) {
		// A zero divisor throws ArithmeticException; div(1, 3) gives 0.3333333333.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), 10, RoundingMode.HALF_UP).doubleValue();
	}

	public static double mul1(String v1, double v2) {
		return new BigDecimal(v1.trim()).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 四舍五入到 scale 位小数 */
	public static double round(double v, int scale) {
		// round(2.345, 2) gives 2.35, because the text "2.345" is rounded half up.
		return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
