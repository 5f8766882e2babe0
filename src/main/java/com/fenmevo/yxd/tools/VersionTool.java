package com.fenmevo.yxd.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App and device version information sent with the app's init info.
 */
public class VersionTool {

	/**
	 * 当前应用的版本名，取不到时返回""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 系统版本，如 "13"
	 */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 设备型号
	 */
	public static String getModelName() {
		return Build.MODEL;
	}

	/**
	 * 设备名（Build.DEVICE）
	 */
	public static String getDeviceName() {
		return Build.DEVICE;
	}
}
