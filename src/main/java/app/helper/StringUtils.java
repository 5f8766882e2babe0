/*
 * String emptiness checks that treat null and "" alike, plus in-place byte array reversal.
 */
package app.helper;

public class StringUtils {
	public static boolean isNullOrEmpty(String value) {
		return value == null || "".equals(value);
	}

	public static boolean isStringEmpty(String str){
		return str == null || "".equals(str);
	}

	/**
	 * Swaps from both ends and returns the same array: {1,2,3} becomes {3,2,1}.
	 */
	public static byte[] reverseBytes(byte[] array) {
		for (int i = 0, j = array.length - 1; i < j; i++, j--) {
			byte t = array[i];
			array[i] = array[j];
			array[j] = t;
		}
		return array;
	}
}
