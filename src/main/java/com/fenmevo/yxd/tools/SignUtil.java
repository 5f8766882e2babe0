/*
 * Builds and checks MD5 request signatures. getSigns takes every parameter value except "sign",
 * adds a secret key, sorts the strings, concatenates them and hashes the result to 32 lowercase
 * hex characters. verification recomputes the signature with BaseData.faceAuthPwd and compares it
 * with the one received. The class also has a separator join for iterators and a recursive helper
 * that rebuilds JSON with keys in ascending order.
 */
package com.fenmevo.yxd.tools;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenmevo.yxd.data.BaseData;

import app.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * @Title: 签名校验类
 */
public class SignUtil {
	
	// 验证对方签名是否正确
	public static boolean verification(JSONObject params,String sign){
		String resSign = getSign(params);
		// sign must be non-null. The comparison is case-sensitive, so an uppercase hex signature
		// never matches the lowercase output of encryption.
		return sign.equals(resSign);
	}

	public static String getSign(JSONObject params) {
		return getSigns(params, BaseData.faceAuthPwd);
	}

	public static String getSign(JSONObject params, String signkey) {
		return getSigns(params, signkey);
	}

	private static String getSigns(JSONObject params, String signkey) {
		// Only values enter the signed string, not keys, and the position of each value depends
		// only on sorting, not on its key.
		Iterator iterator = params.keySet().iterator();
		List<String> AllParam = new ArrayList<String>();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if (!key.equals("sign")) {
				// Keys whose value reads as null are skipped entirely.
				if (params.getString(key) != null) {
					AllParam.add(params.getString(key));
				}
			}
		}
		AllParam.add(signkey);
		Logger.d("getSigns faceAuthAccount:"+BaseData.faceAuthAccount);
		// Example: {"b":"2","a":"10"} with key "k" collects ["2","10","k"], which sorts to
		// ["10","2","k"] because strings compare character by character. The joined text "102k" is
		// then hashed.
		Collections.sort(AllParam);//字典排序
		String oString = TextUtils.join("",AllParam);
		return encryption(oString);
	}

	public static  String join(Iterator<?> iterator, char separator) {
		// Returns null for a null iterator and "" for an empty one. A null element adds nothing,
		// but its separators remain: [a, null, c] with ',' gives "a,,c".
		if (iterator == null) {
			return null;
		}

		if (!iterator.hasNext()) {
			return "";
		}

		final Object first = iterator.next();
		if (!iterator.hasNext()) {
			// Optimization for single item.
			return Objects.toString(first, "");
		}

		// Two or more elements.
		final StringBuilder buf = new StringBuilder(256); // Java default is
															// 16, probably too
															// small
		if (first != null) {
			buf.append(first);
		}

		while (iterator.hasNext()) {
			buf.append(separator);
			final Object obj = iterator.next();
			if (obj != null) {
				buf.append(obj);
			}
		}

		return buf.toString();
	}

	/**
	 * MD5 加密
	 * @param content
	 *            待加密数据
	 * @return 加密后信息（32位小写十六进制）
	 */

	public static String encryption(String content) {
		String hashMD5 = new String();
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(content.getBytes("utf-8"));
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Bytes are signed, so adding 256 maps -1 to 255, which gives "ff". Values below
				// 16 get a leading zero, so 10 gives "0a", and every byte yields two characters,
				// 32 in all.
				int number = messageDigest[i];
				if (number < 0) {
					number += 256;
				}
				if (number < 16) {
					hexString.append("0");

				}
				hexString.append(Integer.toHexString(number));
			}
			hashMD5 = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Stays "" when MD5 or UTF-8 is unavailable.
		return hashMD5;
	}

	/**
	 * 对json 按字典顺序排序
	 */
	public static JSONObject getSortJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			// A null input gives an empty object rather than null.
			return new JSONObject();
		}
		Set<String> keys = jsonObject.keySet();
		// Keys are collected into a TreeMap in ascending order. Nested objects, and Map items
		// inside arrays, are sorted recursively. Other array items and scalars, including null,
		// are kept as they are, and array element order is unchanged.
		SortedMap<String, Object> sortMap = new TreeMap<String, Object>();

		for (String key: keys) {
			Object o = jsonObject.get(key);

			if (o != null && o instanceof JSONArray) {
				JSONArray jsonArray = jsonObject.getJSONArray(key);
				JSONArray array = new JSONArray(new LinkedList<Object>());
				for (int i = 0; i < jsonArray.size(); i++) {
					Object item = jsonArray.get(i);
					array.add(item instanceof Map ? getSortJson(jsonArray.getJSONObject(i)) : item);
				}
				sortMap.put(key, array);
			} else if (o != null && o instanceof JSONObject) {
				JSONObject j = jsonObject.getJSONObject(key);
				sortMap.put(key, getSortJson(j));
			}else {
				sortMap.put(key, o);
			}
		}
		return new JSONObject(sortMap);
	}

}
