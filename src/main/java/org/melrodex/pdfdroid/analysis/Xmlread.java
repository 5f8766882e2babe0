package org.melrodex.pdfdroid.analysis;

import android.util.Base64;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.melrodex.pdfdroid.entiy.SealImag;
import org.melrodex.pdfdroid.entiy.SealList;
import org.melrodex.pdfdroid.entiy.SignSealList;

import java.io.StringReader;

/**
 * Base64 helpers for the request and reply bodies and for data stored as Base64 text.
 * Encoding writes UTF-8 bytes as one line (no line breaks); decoding accepts line breaks.
 * getFromBASE64String reads the bytes as GBK and getFromBASE64StringUtf as UTF-8, the same split
 * as the other Base64 helpers of the app. Every method gives null for null or undecodable input.
 * <p>
 * The seal servlet replies it parses (the server sends them, AES-wrapped by ConnectionService):
 * <ul>
 * <li>seal list: {@code <DATA><ERROR>0</ERROR><SEAL sealId="…" name="…"/>…</DATA>} (ERROR "0" is success);</li>
 * <li>seal image: {@code <DATA><SEAL sealId="…" sealName="…" sealType="1">Base64 image</SEAL></DATA>};</li>
 * <li>server time: {@code <DATA><TIME>yyyy-MM-dd HH:mm:ss</TIME></DATA>}.</li>
 * </ul>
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

    /**
     * 二进制数据编码为 base64 字节
     */
    public static byte[] getFromBASE64ByteEncode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * 二进制数据编码为 base64 文本
     */
    public static String getFromBASE64StringEncode(byte[] data) {
        if (data == null) {
            return null;
        }
        return new String(Base64.encode(data, Base64.NO_WRAP));
    }

    /**
     * 解析印章列表；无法解析时 error 为 "1"
     */
    public static SignSealList sealFileListAnalysis(String xmlDoc) {
        SignSealList list = new SignSealList();
        Element root = root(xmlDoc);
        if (root == null) {
            list.setError("1");
            return list;
        }
        list.setError(root.getChildTextTrim("ERROR"));
        for (Object o : root.getChildren("SEAL")) {
            Element e = (Element) o;
            SealList seal = new SealList();
            seal.setSealId(e.getAttributeValue("sealId"));
            seal.setName(e.getAttributeValue("name"));
            list.getSeList().add(seal);
        }
        return list;
    }

    /**
     * 解析印章（编号、名称、类型、图片）；无法解析时各项为空
     */
    public static SealImag sealImgAnalysis(String xmlDoc) {
        SealImag seal = new SealImag();
        Element root = root(xmlDoc);
        Element e = root == null ? null : root.getChild("SEAL");
        if (e != null) {
            seal.setSealId(e.getAttributeValue("sealId"));
            seal.setSealName(e.getAttributeValue("sealName"));
            seal.setSealType(e.getAttributeValue("sealType"));
            seal.setSealImg(getFromBASE64Byte(e.getTextTrim()));
        }
        return seal;
    }

    /**
     * 解析服务器时间，无法解析时为 null
     */
    public static String getServiceTimeAnalysis(String xmlDoc) {
        Element root = root(xmlDoc);
        return root == null ? null : root.getChildTextTrim("TIME");
    }

    private static Element root(String xmlDoc) {
        if (xmlDoc == null) {
            return null;
        }
        try {
            Document doc = new SAXBuilder().build(new StringReader(xmlDoc));
            return doc.getRootElement();
        } catch (Exception e) {
            return null;
        }
    }
}
