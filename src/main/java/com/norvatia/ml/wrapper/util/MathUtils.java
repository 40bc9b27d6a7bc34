package com.norvatia.ml.wrapper.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

	/**
	 * Rounds half up to two decimals, so 0.8999999 becomes 0.9.
	 */
	public static double parseDouble(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}
}
