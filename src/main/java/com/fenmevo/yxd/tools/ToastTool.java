/*
 * Shows a short or long toast centered on the screen, from a string or a string resource id. Each
 * call creates and shows a new Toast.
 */
package com.fenmevo.yxd.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

/**
 * Toast相关工具类
 */
public class ToastTool {

	public static void showToast(Context context, String message) {
		
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}

	public static void showToast(Context context, int id) {

		// id must be a string resource. makeText looks it up and throws
		// Resources.NotFoundException when it does not exist.
		Toast toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showLongToast(Context context,String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showDivToast(Context context,String message){
		LayoutInflater.from(context);
	}
}
