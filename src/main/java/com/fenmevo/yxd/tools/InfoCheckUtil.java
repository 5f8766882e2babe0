/*
 * Static checks for user-entered text: phone numbers, email addresses, passwords, Chinese-only
 * text, business registration codes and a set of disallowed characters. Each checker returns a
 * boolean from a regular expression, except the 15-digit business code, which recomputes its check
 * digit. The two info*Check methods wrap the phone and email checkers, show a toast for an empty
 * or malformed value and return whether the input passed.
 */
package com.fenmevo.yxd.tools;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Title: InfoCheckUtil<br>
 * Description:信息检查类<br>
 */
public class InfoCheckUtil {
	/**
	 * 验证手机号是否合法
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		// String.matches needs the whole string to match, so only exactly 11 digits beginning with
		// 1 and then 3 to 9 pass, e.g. 13912345678.
		String regExp = "[1][3456789]\\d{9}";
		return mobiles.matches(regExp);
	}

	/**
	 * 验证邮箱是否合法
	 * 
	 * @param email
	 * @return
	 */
	public static boolean emailValidation(String email) {
		boolean tag = true;
		// A null email throws here; infoPersonEmailCheck screens out empty input before calling.
		final String pattern1 = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		tag = email.matches(pattern1);
		return tag;
	}

	/**
	 * 验证座机号是否合法
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isFixedPhone(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		// A leading 0, an optional area part of one to three digits with an optional hyphen, then
		// 7 or 8 digits; e.g. 010-12345678 splits as 0, 10-, 12345678.
		String regExp = "^0(\\d{1,3}-?)?\\d{7,8}$";
		return mobiles.matches(regExp);
	}

	/**
	 * 判断是否是纯数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// The star lets the empty string match, so "" counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 验证密码格式（3到20位英文字母、数字、下划线或部分符号）
	 * 
	 * @return
	 */

	public static boolean isPassword(String password) {

		// The range from ! to @ in ASCII order also takes in digits and punctuation such as #, $,
		// %, / and @, besides letters and underscore.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_!-@]{3,20}+$");
		Matcher matcher = pattern.matcher(password);

		return matcher.matches();
	}

	/**
	 * 判断是否为中文
	 * 
	 * @return
	 */

	public static boolean isChinese(String text) {
		// Accepts only characters from U+4E00 to U+9FA5, one or more, so spaces, punctuation and
		// the empty string fail.
		String regEx = "[\u4e00-\u9fa5]+";// 全部为汉字才匹配
		return text.matches(regEx);
	}

	/**
	 * 验证工商代码格式
	 * 
	 * @param businessCode
	 *            编码
	 * @return
	 */
	public static boolean isBusinessDataFormat(String businessCode) {
		boolean flag = false;
		// Any exception, including a null code or a non-digit in a 15-character code, lands in the
		// catch and yields false; lengths other than 15 and 18 also stay false.
		try {
			// 新版
			if (businessCode.length() == 18) {
				// Only the allowed characters at each position are checked, six digits after the
				// first two characters and no I, O, S, V or Z in the last ten; the final character
				// is not recomputed.
				final String reg = "^([1-9A-FGY])([1239])(\\d{6})([0-9A-HJ-NPQRTUWXY]{9})([0-9A-HJ-NPQRTUWXY])$";
				final Pattern pattern = Pattern.compile(reg);
				final Matcher mc = pattern.matcher(businessCode);
				flag = mc.matches();
			}
			// 验证老版的营业执照，15位
			else if (businessCode.length() == 15) {
				flag = isBusinesslicense(businessCode);
			}

		} catch (final Exception e) {
			flag = false;
		}
		return flag;
	}

	private static boolean isBusinesslicense(String businessLicense) {
		final String prefix = businessLicense.substring(0, 14);
		final String suffix = businessLicense.substring(14, businessLicense.length());
		final char[] alData = prefix.toCharArray();
		final int[] all = new int[alData.length];

		for (int n = 0; n < alData.length; n++) {
			// Integer.parseInt throws on a non-digit, which isBusinessDataFormat turns into false.
			all[n] = Integer.parseInt(String.valueOf(alData[n]));
		}

		final int check = getCheckCode(all);

		// The check is always 0 to 9, so a letter never matches.
		return suffix.equals("" + check);
	}

	/**
	 * 计算校验位
	 * 
	 * @param all
	 *            执照号前14位数字
	 * @return 校验位，参数无效时为-1
	 */
	private static int getCheckCode(int[] all) {
		int getnum;
		// Arrays of length 0 or 1 return -1, which never equals the one-character suffix.
		if (all == null || all.length <= 1) {
			return -1;
		}
		// sb carries twice the previous step's digit into the next step; trace {1,2}: n=0 gives PS
		// 10, digit 1, sb 2; n=1 gives PS 2, digit 4, sb 8; then PK is 8 and the result is 11-8=3.
		int sb = 0;
		for (int n = 0; n < all.length; n++) {

			final int checkKey = all[n];
			final int PS = sb % 11 == 0 ? 10 : sb % 11;// 乘以2再取11的余数
			getnum = (PS + checkKey) % 10 == 0 ? 10 : (PS + checkKey) % 10;
			sb = getnum * 2;

			if (n == all.length - 1) {
				final int PK = sb % 11 == 0 ? 10 : sb % 11;// 乘以2再取11的余数
				// A PK of 1 gives 0, a PK of 10 gives 1, and otherwise 11 - PK, so the result stays
				// within 0 to 9.
				getnum = PK == 1 ? 0 : 11 - PK;
				return getnum;
			}

		}
		return -1;
	}

	/**
	 * Returns a Boolean that is never null; the empty case is tested first so the two toast
	 * messages stay distinct.
	 */
	public static Boolean infoPersonPhoneCheck(Context context, String phone) {
		Boolean isTure = false;
		if (TextUtils.isEmpty(phone)) {
			ToastTool.showToast(context, "手机号码不能为空");
		} else if (!InfoCheckUtil.isMobileNO(phone)) {
			ToastTool.showToast(context, "手机号码格式不正确");
		} else {
			isTure = true;
		}
		return isTure;
	}

	public static Boolean infoPersonEmailCheck(Context context, String email) {
		Boolean isTure = false;
		if (TextUtils.isEmpty(email)) {
			ToastTool.showToast(context, "邮箱不能为空");
		} else if (!InfoCheckUtil.emailValidation(email)) {
			ToastTool.showToast(context, "邮箱格式不正确");
		} else {
			isTure = true;
		}
		return isTure;
	}

	public static boolean compileExChar(String str) {
		// True when any of #, %, *, |, [, ], /, < or > appears anywhere, including the full-width
		// ＃, ％ and ／ forms; find searches rather than matching the whole string.
		String limitEx = "[#＃%％*|\\[\\]/／<>]";
		Pattern pattern = Pattern.compile(limitEx);
		Matcher m = pattern.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}
}
