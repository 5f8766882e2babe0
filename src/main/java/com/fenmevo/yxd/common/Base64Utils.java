package com.fenmevo.yxd.common;

import android.util.Base64;

public class Base64Utils {
	/**
	 * 字节数组编码为base64文本
	 */
	public static String getFromBASE64StringEncode(byte[] key) {
		if (key.length < 0) {
			return null;
		}
		try {
			byte[] encodeByte = Base64.encode(key, Base64.NO_WRAP);
			return new String(encodeByte);
		} catch (Exception e) {
			return null;
		}

	}
	public static byte[] getFromBASE64ByteEncodeByte(String key) {
		if (key == null) {
			return null;
		}
		try {
			return Base64.encode(key.getBytes("utf-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * utf-8字节流编码转文本
	 */
	public static String getFromBASE64EncodeStr(String key) {
		if (key == null) {
			return null;
		}
		try {
			byte[] encodeByte = Base64.encode(key.getBytes("utf-8"), Base64.NO_WRAP);
			return new String(encodeByte);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * gbk字节流编码转文本
	 */
	public static String getFromBASE64ByteGBKEncode(String key) {
		if (key == null) {
			return null;
		}
		try {
			return new String(Base64.encode(key.getBytes("GBK"), Base64.NO_WRAP));
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 解码字节流转字节流
	 */
	public static byte[] getFromBASE64Byte(String key) {
		if (key == null) {
			return null;
		}
		try {
			return Base64.decode(key.getBytes(), Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * gbk解码转流转文本
	 */
	public static String getFromBASE64gbkString(String key) {
		if (key == null) {
			return null;
		}
		try {
			byte [] temp = Base64.decode(key.getBytes(), Base64.DEFAULT);
			return new String(temp,"gbk");
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * utf-8解码转流转文本
	 */
	public static String getFromBASE64StringUtf(String key) {
		if (key == null) {
			return null;
		}
		try {
			byte [] temp = Base64.decode(key.getBytes(), Base64.NO_WRAP);
			return new String(temp,"utf-8");
		} catch (Exception e) {
			return null;
		}
	}

}
