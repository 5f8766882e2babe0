/*
 * Turns order code strings into display labels and formats amounts with exactly two decimals.
 */
package com.fenmevo.yxd.tools;

import java.text.DecimalFormat;

public class OrderUtils {

	public static String getPayWayInfo(String payWay) {
		// A null code throws; unknown codes map to the empty string.
		if (payWay.equals("1")) {
			return "线上支付";
		} else if (payWay.equals("2")) {
			return "线下支付";
		} else if (payWay.equals("3")) {
			return "微信";
		} else if (payWay.equals("4")) {
			return "支付宝";
		} else if (payWay.equals("5")) {
			return "银联";
		} else if (payWay.equals("6")) {
			return "苹果内购支付";
		} else {
			return "";
		}
	}

	public static String getServiceTypeInfo(String serviceType) {
		if (serviceType.equals("1")) {
			return "新办";
		} else if (serviceType.equals("2")) {
			return "续费";
		} else if (serviceType.equals("3")) {
			return "补办";
		} else if (serviceType.equals("4")) {
			return "延期";
		} else if (serviceType.equals("5")) {
			return "注册";
		} else if (serviceType.equals("6")) {
			return "注册";
		} else {
			return "";
		}
	}

	/**
	 * Always two decimals with at least one integer digit, e.g. 3.5 gives 3.50 and 0.129 gives
	 * 0.13; the decimal separator follows the default locale.
	 */
	public static String doubleToString(double num) {
		// 使用0.00不足位补0，#.##仅保留有效位
		return new DecimalFormat("0.00").format(num);
	}
}
