/*
 * Builds the seal request URL and checks a signature over response content.
 */
package com.fenmevo.yxd.tools;

import com.fenmevo.yxd.common.Base64Utils;

import com.signverify.aztSignVerify;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PostInfoUtils {

	/**
	 * 得到拼接后的请求链接
	 * 
	 * @param url
	 *            请求地址
	 * @param app_id
	 *            用 户ID
	 * @param bizContent
	 *            业务数据
	 * @return
	 */
	public static String getPostUrlInfo(String url, String app_id, String bizContent) {
		String charset = "UTF-8";
		String seal_method = "mobile.seal";
		// app_id is inserted unencoded, while biz_content is URL-encoded as UTF-8, e.g. a space
		// becomes +.
		String infos = "?charset=" + charset + "&method=" + seal_method + "&app_id=" + app_id;
		try {
			infos = url + infos + "&biz_content=" + URLEncoder.encode(bizContent, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			infos=null;
		}
		return infos;
	}
	
	public static boolean aztSignVerify(String publishKey, String signValue, String content, String charset, int keyType) {
		// The signature is Base64-decoded, content is trimmed and turned into bytes with the
		// platform default charset, and the charset name itself is passed as bytes alongside
		// keyType.
		return aztSignVerify.getVerify(Base64Utils.getFromBASE64ByteEncodeByte(signValue), content.trim().getBytes(), charset.getBytes(), keyType);
	}
}
