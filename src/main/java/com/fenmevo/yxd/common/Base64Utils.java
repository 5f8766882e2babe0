/*
 * Static helpers converting between text, bytes and Base64 through android.util.Base64. Encoders
 * use NO_WRAP, so their output has no line breaks. The String-taking methods return null on null
 * input, and each method returns null when the Base64 or charset call throws.
 */
package com.fenmevo.yxd.common;

import android.util.Base64;

public class Base64Utils {
	/**
	 * 字节数组编码为base64文本
	 */
	public static String getFromBASE64StringEncode(byte[] data) {
		if (data.length < 0) {
			return null;
		}
		try {
			byte[] encodeByte = Base64.encode(data, Base64.NO_WRAP);
			// The Base64 output is plain ASCII, so decoding it with the default charset gives the
			// expected text.
			return new String(encodeByte);
		} catch (Exception e) {
			return null;
		}

	}
	public static byte[] getFromBASE64ByteEncodeByte(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Returns the encoded ASCII bytes rather than a String; FileSaveTools writes these
			// straight to disk.
			return Base64.encode(text.getBytes("utf-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * utf-8字节流编码转文本
	 */
	public static String getFromBASE64EncodeStr(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] encodeByte = Base64.encode(text.getBytes("utf-8"), Base64.NO_WRAP);
			return new String(encodeByte);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * gbk字节流编码转文本
	 */
	public static String getFromBASE64ByteGBKEncode(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new String(Base64.encode(text.getBytes("GBK"), Base64.NO_WRAP));
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 解码字节流转字节流
	 */
	public static byte[] getFromBASE64Byte(String base64Text) {
		if (base64Text == null) {
			return null;
		}
		try {
			// DEFAULT decoding accepts line breaks, so both wrapped and NO_WRAP text decode;
			// malformed input throws IllegalArgumentException, which yields null.
			return Base64.decode(base64Text.getBytes(), Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * gbk解码转流转文本
	 */
	public static String getFromBASE64gbkString(String base64Text) {
		if (base64Text == null) {
			return null;
		}
		try {
			byte [] temp = Base64.decode(base64Text.getBytes(), Base64.DEFAULT);
			// The bytes are read as GBK, so text encoded by getFromBASE64ByteGBKEncode
			// round-trips.
			return new String(temp,"gbk");
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * utf-8解码转流转文本
	 */
	public static String getFromBASE64StringUtf(String base64Text) {
		if (base64Text == null) {
			return null;
		}
		try {
			byte [] temp = Base64.decode(base64Text.getBytes(), Base64.NO_WRAP);
			return new String(temp,"utf-8");
		} catch (Exception e) {
			return null;
		}
	}

}
