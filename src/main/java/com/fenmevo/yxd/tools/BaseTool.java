/*
 * Static helpers for screens. They clear a WebView's cookies, cache, history, form data and web
 * storage, and convert Base64 between bytes and strings in the default charset or GBK. They also
 * map a numeric document status string to a Chinese label, colouring a TextView for some states,
 * and open a local PDF in the JarOpenPDFSignInface signing viewer after checking that the file
 * exists. The Base64 decoders catch errors and return null or an empty string instead of throwing.
 */
package com.fenmevo.yxd.tools;

import app.log.Logger;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.melrodex.openApp.service.JarOpenPDFSignInface;

public class BaseTool {

	// 清除缓存
	public static void clearCache(WebView webView) {
		if (webView == null) {
			return;
		}
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			int apiVersion = Build.VERSION.SDK_INT;
			// API 21 added removeSessionCookies and flush. Older versions use the older calls and
			// CookieSyncManager to write the removal through.
			if (apiVersion >= 21) {
				// A null callback means the removal is not reported when it completes.
				cookieManager.removeSessionCookies(null);
				cookieManager.removeAllCookie();
				// 刷新
				cookieManager.flush();

			} else {

				cookieManager.removeSessionCookie();
				cookieManager.removeAllCookie();
				CookieSyncManager.getInstance().sync();
			}

			// Passing true also deletes disk-cached files, not only the in-memory cache.
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
			WebStorage.getInstance().deleteAllData();
			Logger.d("=========Webview CearCache=========");
		} catch (Exception e) {
			// Any failure is silently ignored, so callers get no sign that clearing stopped
			// partway.
			e.getMessage();
		}
	}


	/**
	 * * base64转为字符串编码
	 * 
	 * @param bytes
	 * @return
	 */
	public static String getFromBASE64StringEncode(byte[] bytes) {
		if (bytes.length < 0)
			return null;
		try {
			// Base64.DEFAULT inserts a line break every 76 characters and at the end, so the
			// result is not a single line.
			byte[] b = Base64.encode(bytes, Base64.DEFAULT);
			return new String(b);
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * 数据从base64转码
	 * @param base64Text
	 * @return
	 */
	public static byte[] getFromBASE64Byte(String base64Text) {

		if (base64Text == null)
			return null;
		try {
			// Android's decoder accepts the line-wrapped output of getFromBASE64StringEncode.
			// Malformed input throws IllegalArgumentException and gives null.
			return Base64.decode(base64Text.getBytes(), Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * 数据从base64转码
	 * 
	 * @param base64Text
	 * @return
	 */
	public static String getFromBASE64String(String base64Text) {

		// Null input, empty input and a decoding failure all give "", so a caller cannot tell bad
		// input from empty content.
		if (base64Text == null || base64Text.equals(""))
			return "";
		try {
			byte[] b = Base64.decode(base64Text.getBytes(), Base64.DEFAULT);
			// Decoded bytes are read in the platform default charset, unlike
			// getFromBASE64gbkString.
			return new String(b);
		} catch (Exception e) {
			return "";
		}
	}


	// base64流数据转换成Gbk字符串
	public static String getFromBASE64gbkString(String bytes) {
		if (bytes == null)
			return null;

		try {
			byte[] decode = Base64.decode(bytes.getBytes(), Base64.DEFAULT);
			// Decoded bytes are read as GBK, for Base64 text whose original bytes were
			// GBK-encoded.
			return new String(decode, "gbk");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The dialog must be non-null, and dismiss is called only while it is showing.
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Maps status codes "0" to "10" to labels. Only "1", "2", "3" and "10" set tv's text colour,
	 * so other states leave tv with whatever colour it already had. Any other code, or null,
	 * returns "" and leaves tv untouched.
	 */
	public static String getstatusString(String status, TextView tv) {
		if ("0".equals(status)) {
			return "待审核";
		} else if ("1".equals(status)) {
			tv.setTextColor(Color.parseColor("#5995F5"));
			return "待签章";
		} else if ("2".equals(status)) {
			tv.setTextColor(Color.parseColor("#FF6600"));
			return "签章中";
		} else if ("3".equals(status)) {
			tv.setTextColor(Color.parseColor("#FF4071"));
			return "待签收";
		} else if ("4".equals(status)) {
			return "已归档";
		} else if ("5".equals(status)) {
			return "待撤销";
		} else if ("6".equals(status)) {
			return "已撤销";
		} else if ("7".equals(status)) {
			return "待作废";
		} else if ("8".equals(status)) {
			return "已作废";
		} else if ("9".equals(status)) {
			return "审核不通过";
		} else if ("10".equals(status)) {
			tv.setTextColor(Color.parseColor("#23CD77"));
			return "已签收";
		}

		return "";
	}

	public  static void openAnySignPdfFile(Context context, String pdfPath,
			String pdfName, byte[] fileData, String appKey, int appType,
			String companyName) {
		File f = new File(pdfPath);
		// A missing file shows a long toast containing the path, and the viewer is not opened.
		if(f==null||f.exists()==false){
			Toast.makeText(context, pdfPath+"，此文档不存在", Toast.LENGTH_LONG).show();
			return;
		}

		// A new signing interface is built on each call. This overload passes no share flag.
		JarOpenPDFSignInface signInface = new JarOpenPDFSignInface(context);
		signInface.pdfSingAPPInface(pdfPath, pdfName, fileData, appKey,
				appType, companyName);
	}
	/**
	 * Works like the overload above but also forwards isshare to the signing interface.
	 */
	public static void openAnySignPdfFile(Context context, String  pdfPath,
			String pdfName, byte[] fileData, String appKey, int appType,
			String companyName,boolean isshare) {
		File f = new File(pdfPath);
		if(f==null||f.exists()==false){
			Toast.makeText(context, pdfPath+"，此文档不存在", Toast.LENGTH_LONG).show();
			return;
		}

		JarOpenPDFSignInface signInface = new JarOpenPDFSignInface(context);
		signInface.pdfSingAPPInface(pdfPath, pdfName, fileData, appKey,
				appType, companyName, isshare);
	}
}
