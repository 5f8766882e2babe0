package org.melrodex.pdfdroid.analysis;

import com.fenmevo.yxd.common.Base64Utils;

/**
 * Base64 helpers for the request and reply bodies and for data stored as Base64 text, under the
 * names the protocol code uses; the work is Base64Utils'. Encoding writes UTF-8 bytes as one line;
 * getFromBASE64String reads the bytes as GBK and getFromBASE64StringUtf as UTF-8. Every method
 * gives null for null or undecodable input.
 */
public class Xmlread {

    /**
     * base64字符串解码为二进制数据
     */
    public static byte[] getFromBASE64Byte(String data) {
        return Base64Utils.getFromBASE64Byte(data);
    }

    /**
     * 文本按 utf-8 编码为 base64 文本
     */
    public static String getFromBASE64ByteEncode(String data) {
        return Base64Utils.getFromBASE64EncodeStr(data);
    }

    /**
     * base64解码，按 gbk 转文本
     */
    public static String getFromBASE64String(String data) {
        return Base64Utils.getFromBASE64gbkString(data);
    }

    /**
     * base64解码，按 utf-8 转文本
     */
    public static String getFromBASE64StringUtf(String data) {
        return Base64Utils.getFromBASE64StringUtf(data);
    }
}
