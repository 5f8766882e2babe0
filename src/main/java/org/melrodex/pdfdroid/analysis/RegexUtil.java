/*
 * Holds phone-number regular expressions and tests strings against them using whole-string
 * matching. matching(String) tries the carrier prefix patterns and then the fixed-line pattern,
 * returning at the first hit. isPhoneNumberValid accepts 11-digit numbers laid out in one of two
 * groupings with optional parentheses and separators.
 */
package org.melrodex.pdfdroid.analysis;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达试工具包
 * 
 *
 */
public class RegexUtil {
	/**
	 * pattern:初步验证手机号码
	 */
	public static String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
	/**
	 * Groups of 3-4-4 digits, for example "(138) 1234-5678"; the pattern above uses 3-3-5.
	 */
	public static String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";

	/**
	 * 联通号码段:130、131、132、145、155、156、185、186、187
	 */
	public static String regex_unicom = "^1(3[0-2]|5[56]|8[567]|45)\\d{8}$";
	/**
	 * 移动号码段:134、135、136、137、138、139、147、150、151、152、157
	 * 、158、159、182、187、188
	 */
	public static String regex_mobile = "^1(3[4-9]|47|5[012789]|8[78]|82)\\d{8}$";
	/**
	 * 电信号码段:133、153、180、181、189
	 */
	public static String regex_telecom = "^1([35]3|8[019])\\d{8}$";

	/**
	 * 小灵通号码
	 */
	public static String regex_phs = "^0[1-9]{1}\\d{9,10}$";

	/**
	 * Tries the mobile, unicom, telecom and then the phs pattern, and stops at the first pattern
	 * that accepts the input.
	 */
	public static boolean matching(String str) {
		if (matching(regex_mobile, str)) {
			return true;
		} else if (matching(regex_unicom, str)) {
			return true;
		} else if (matching(regex_telecom, str)) {
			return true;
		} else if (matching(regex_phs, str)) {
			return true;
		}
		return false;
	}

	public static boolean matching(String regex, String input) {
		// Compiles the pattern on every call. A null input makes matcher throw
		// NullPointerException.
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(input);
		// matches() must consume the entire input, so a valid number with trailing text fails.
		if (m.matches()) {
			return true;
		}
		return false;
	}

	public static  boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;
		if(matching(expression,phoneNumber)||(matching(expression2,phoneNumber))){
			isValid=true;
		}else isValid=false;
		return isValid;
	}
	
	 /**
     * 验证手机号
     * @param mobileNums
     * @return
     */
    public static boolean isMobile(final String mobileNums) {
    	// 以13、15、18、145、147开头的手机号，或以0开头的固定电话号码
    	String telRegex = "^(1([358]\\d|4[57])\\d{8})|(0[1-9]\\d{9,10})$"; 
        // matches() requires the whole input, so both alternatives are anchored. The mobile branch
        // accepts exactly 11 digits in total, for example "13812345678".
        return Pattern.compile(telRegex).matcher(mobileNums).matches();
    } 
	
}
