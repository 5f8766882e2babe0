package org.melrodex.pdfdroid.analysis;

import android.util.Base64;

/**
 * Base64 helpers for the request and reply bodies and for data stored as Base64 text.
 * Encoding writes UTF-8 bytes as one line (no line breaks); decoding accepts line breaks.
 * getFromBASE64String reads the bytes as GBK and getFromBASE64StringUtf as UTF-8, the same split
 * as the other Base64 helpers of the app. Every method gives null for null or undecodable input.
 */
public class Xmlread {

    /**
     * base64字符串解码为二进制数据
     */
    public static byte[] getFromBASE64Byte(String data) {
        if (data == null) {
            return null;
        }
        try {
            return Base64.decode(data.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 文本按 utf-8 编码为 base64 文本
     */
    public static String getFromBASE64ByteEncode(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(Base64.encode(data.getBytes("utf-8"), Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * base64解码，按 gbk 转文本
     */
    public static String getFromBASE64String(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(Base64.decode(data.getBytes(), Base64.DEFAULT), "gbk");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * base64解码，按 utf-8 转文本
     */
    public static String getFromBASE64StringUtf(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(Base64.decode(data.getBytes(), Base64.DEFAULT), "utf-8");
        } catch (Exception e) {
            return null;
        }
    }
}
