/*
 * Converts strings to and from Base64 over their UTF-8 bytes, using Android Base64 with DEFAULT
 * flags. Both methods return null for null input or for any exception.
 */
package com.example.faceaddauth.utils;

public class Base64Utils {

    public Base64Utils() {
    }

    public static String stringEncodeStringUtf(String str) {
        if (str == null) {
            return null;
        } else {
            try {
                // DEFAULT wraps long output and ends it with a newline, so "a" encodes to
                // "YQ==\n".
                byte[] encode = android.util.Base64.encode(str.getBytes("utf-8"), android.util.Base64.DEFAULT);
                return new String(encode);
            } catch (Exception ex) {
                return null;
            }
        }
    }



    public static String getFromBASE64StringUft(String str) {
        if (str == null) {
            return null;
        } else {
            try {
                byte[] encode = android.util.Base64.decode(str.getBytes(), android.util.Base64.DEFAULT);
                return new String(encode, "utf-8");
            } catch (Exception ex) {
                return null;
            }
        }
    }

}
