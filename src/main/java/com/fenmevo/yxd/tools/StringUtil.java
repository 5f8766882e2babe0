/*
 * Static helpers for strings and bytes. They cover null or empty checks, six-digit random codes,
 * Chinese-character and phone-number tests, length limits that count Chinese as three, number
 * formatting, MD5 hex, and special-character and password-rule checks. psSetOk combines
 * psNoExChar, isContainAll, isLetterDigit and psExChar into a single password-acceptance rule. The
 * byte helpers reverse arrays in place or reverse the bit order of one byte.
 */
package com.fenmevo.yxd.tools;

import android.content.Context;
import android.widget.EditText;

import java.lang.Character.UnicodeBlock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串有关工具类
 */
public class StringUtil {
	// 英文字母
	public static String[] ENGLIST_LETTER = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };
	
	/**
	 * 判断输入的字符串是否为 null 或空串
	 * @param str  输入的字符串
	 * @return
	 */
	public static boolean isBlank(String str){
		// Whitespace-only text such as " " is not blank. isEmpty(String) below applies the same
		// test.
		return str == null || "".equals(str);
	}
	
	/**
	 * 判断是否为空
	 */
	public static boolean isEmpty(String str) {
		return (str == null || "".equals(str));
	}
	
	/**
	 * 生成6位随机数字
	 * @return  生成的随机数
	 */
	public static String getStringRandom() {
		String val = "";
		Random random = new Random();

		// Each of the six digits is drawn independently from 0–9, so leading zeros are kept:
		// "004217" is a possible result, and the length is always six.
		val += String.valueOf(random.nextInt(10));
		for (int i = 0; i < 5; i++) {
			val += String.valueOf(random.nextInt(10));
		}
		return val;
	}
	
	/**
	 * 判断字符是否为中文（含中文标点）
	 * @param c 传入的字符
	 * @return
	 */
	public static boolean isChinese(char c) {
		UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Also counts general punctuation and halfwidth/fullwidth forms, so a dash "—" or a
		// fullwidth letter counts as Chinese.
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		}
		return false;
	}
	
	// 是否是合法的电话号码格式
	public static boolean isPhoneNumber(String phoneNum){
		// Accepts 3-3-5 or 3-4-4 digit groups, with optional parentheses around the first group
		// and an optional single '-' or space between groups. Example: "138-1234-5678" and
		// "13812345678" both match the second pattern. A null input throws.
		Pattern patter1 = Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$");
		Pattern patter2 = Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$");
		Matcher m1 = patter1.matcher(phoneNum);
		Matcher m2 = patter2.matcher(phoneNum);
		return m1.matches() || m2.matches();
	}
	 
	/**
     * 统计字符串长度，中文算3个字符，英文算一个字符
     * 
     * @param str
     *            需要统计的字符串
     * @return 是否超过允许的最大长度
     */
    public static boolean countStringLength(String str, int maxLength) {
        int valueLength = 0;
        if(str != null && !"".equals(str)){
        	char[] chars = str.toCharArray();
            if(chars != null){
            	for (int i = 0; i < chars.length; i++) {
                    if (isChinese(chars[i])) {
                        // Example: maxLength 2 gives a limit of 6. "中文a" counts 3+3+1=7, which is
                        // more than 6, so the method returns true.
                        valueLength+=3;
                    } else {
                        valueLength++;
                    }
                }
            }
        }
        if (valueLength > maxLength*3) {
            return true;
        } else {
            return false;
        }
    }
    
    // 判断是否只含数字字符
 	public static boolean isNum(String str) {
 		// "*" allows zero digits, so "" returns true. A null input throws.
 		Pattern pattern = Pattern.compile("^[0-9]*$");
 		Matcher match = pattern.matcher(str);
 		return match.matches();
 	}
	
	/**
	 * 集合list非空时返回 true
	 */
	public static boolean isEmpty(List list) {
		return (list != null && list.size() > 0);
	}

	// 判断是否只含英文字母
	public static boolean isChar(String str) {
		// "+" needs at least one letter, so "" returns false.
		Pattern pat = Pattern.compile("^[A-Za-z]+$");
		Matcher match = pat.matcher(str);
		return match.matches();
	}

	public static String DoubleToAmountString(Double value, int point) {
		if (point < 0) {
			point = 0;
		}
		StringBuilder sb = new StringBuilder();
		// The pattern is "#" plus ".#" and then one "#" per extra place. Example: point 2 gives
		// "#.##", which formats 3.456 as "3.46" and 2.0 as "2", dropping trailing zeros. The
		// decimal separator follows the default locale.
		sb.append("#");
		for (int i = 0; i < point; i++) {
			if (i == 0) {
				sb.append(".#");
			} else {
				sb.append("#");
			}
		}
		DecimalFormat df = new DecimalFormat(sb.toString());
		String result = df.format(value);
		return result;
	}

	public static String getInitialAlphaEn(String value) {
		String result = "#";
		if (value == null)
			return result;

		if (value.trim().length() == 0) {
			return result;
		}
		// Example: "  apple" gives "A", while "1ab" or "中" keeps "#".
		char letter = value.trim().substring(0, 1).charAt(0);
		Pattern pat = Pattern.compile("^[A-Za-z]+$");
		if (pat.matcher("" + letter).matches()) {
			result = ("" + letter).toUpperCase(Locale.getDefault());
		}
		return result;
	}
	
	/**
	 * 去掉字符串中所有匹配 split 的部分
	 * @param str
	 * @param split 过滤条件（正则）
	 * @return
	 */
	public static String removeAllChar(String str, String split){
		String result = "";
		
		// split is a regular expression: "a-b-c" with "-" gives "abc". A "." must be escaped as
		// "\\.", because an unescaped "." matches every character and leaves "".
		for(String s:str.split(split)){
			result += s;
		}
		
		return result;
	}
	
	public static String getEditText(EditText text) {
		if (text == null || text.getText().toString().trim().equals("")) {
			return "";
		} else {
			return text.getText().toString().trim();
		}
	}
	
	
	public static String getMd5Value(String sSecret) {
		try {
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			// Uses the platform default charset, while SignUtil.encryption uses UTF-8, so the two
			// can differ for non-ASCII input.
			bmd5.update(sSecret.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest(); // 加密
			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256; // 负数转为正数
				if (i < 16) // i<=15补零
					buf.append("0");
				buf.append(Integer.toHexString(i)); // 十进制转为十六进制
			}
			// 32位加密
			return buf.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	/*匹配特殊字符*/
	public static boolean compileExChar(String str, Context mContext) {
		boolean flag = false;
		// Returns true on the first match anywhere in the string, for both ASCII and fullwidth
		// symbols. Letters, digits and spaces never match.
		Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 密码必须为字母和数字组合；
	 *
	 * @param psw
	 * @return
	 */
	public static boolean isLetterDigit(String psw) {
		boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
		boolean result = false;
		int letterCount = 0;
		for (int i = 0; i < psw.length(); i++) {
			// isDigit and isLetter are Unicode-aware, so non-Latin letters count. Other characters
			// are ignored, so "ab1!" returns true.
			if (Character.isDigit(psw.charAt(i))) {
				isDigit = true;
			} else if (Character.isLetter(psw.charAt(i))) {
				letterCount++;
			}
		}
		if (isDigit && letterCount > 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	//判断一个字符串中是否覆盖数字、大写字母、小写字母，以及是否只含有字母数字
	public static boolean isContainAll(String psw) {
		boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
		boolean result = false;
		boolean isLowerCase = false;
		boolean isUpperCase = false;
		for (int i = 0; i < psw.length(); i++) {
			if (Character.isDigit(psw.charAt(i))) {
				isDigit = true;
			} else if (Character.isLowerCase(psw.charAt(i))) {
				isLowerCase = true;
			} else if (Character.isUpperCase(psw.charAt(i))) {
				isUpperCase = true;
			}
		}

		// The final regex limits the string to ASCII letters and digits. Example: "Abc123" returns
		// true, while "Abc12!" returns false despite having all three kinds.
		if (isDigit && isLowerCase && isUpperCase && psw.matches("^[a-zA-Z0-9]+$")) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	//密码包含特殊字符
	public static boolean psExChar(String str) {
		boolean flag = true;
		// Matches any of . , ? ! space @ # $ % ^ & * - _ + =.
		Pattern p = Pattern.compile("[.,?! @ #$%^&*\\-_+=]");
		Matcher m = p.matcher(str);

		if (m.find()) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	//密码是否包含不允许的字符
	public static boolean psNoExChar(String str) {
		// True if any listed bracket, quote or fullwidth symbol appears anywhere.
		Pattern p = Pattern.compile("[`~()|{}':;'\\[\\]<>/~￥……（）|{}【】‘；：”“’。]");
		Matcher m = p.matcher(str);
		return m.find();
	}

	public static boolean psSetOk(String str) {
		// Example: "Abc123" passes through isContainAll. "abc123" has no capital letter and no
		// allowed symbol, so it fails. "abc123!" passes through isLetterDigit plus psExChar.
		// "Abc(1" is rejected at once for '('.
		if (!psNoExChar(str)) {

			if (isContainAll(str)) {

				return true;
			} else {

				if (isLetterDigit(str)) {
					return psExChar(str);
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}


	public static byte[] orders(byte[] source) {
		byte[] result = source;
		// Reverses source in place, and result is the same array. Example: {1,2,3} becomes
		// {3,2,1}, and the middle element of an odd length stays put.
		for (int i = 0; i < source.length / 2; i++) {
			Byte Byte1 = source[i];
			result[i] = result[source.length - 1 - i];
			result[source.length - 1 - i] = Byte1;
		}
		return result;
	}

	public static byte[] orderDesc(final byte[] value) {
		int N = value.length - 1;
		// Swaps from both ends until the indexes meet, reversing the caller's array in place. For
		// an empty array N is -1 and the loop does not run.
		for (int i = 0; i < N; i++, N--) {
			byte temp = value[i];
			value[i] = value[N];
			value[N] = temp;
		}
		return value;
	}

	public static byte reverseByte(byte b) {
		// Swaps nibbles, then bit pairs, then single bits, reversing the bit order. Example: 0x01
		// becomes 0x10, then 0x40, then 0x80.
		b = (byte) ((b & 0xF0) >> 4 | (b & 0x0F) << 4);
		b = (byte) ((b & 0xCC) >> 2 | (b & 0x33) << 2);
		b = (byte) ((b & 0xAA) >> 1 | (b & 0x55) << 1);
		return b;
	}
}
