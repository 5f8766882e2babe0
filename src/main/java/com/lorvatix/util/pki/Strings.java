/*
 * Converts between Java strings and UTF-8 bytes with hand-written bit operations, and adds
 * ASCII-only case mapping, a split on one character and a narrowing char-to-byte copy.
 */
package com.lorvatix.util.pki;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class Strings {
    public static String fromUTF8ByteArray(byte[] bytes) {
        int i = 0;
        int totalBytes = 0;

        // The first pass sizes the char array: a lead byte with its top four bits set counts two
        // chars because it decodes to a surrogate pair, and every other position counts one.
        while (i < bytes.length) {
            ++totalBytes;
            if ((bytes[i] & 0xf0) == 0xf0) {
                ++totalBytes;
                i += 4;
            } else if ((bytes[i] & 0xe0) == 0xe0) {
                i += 3;
            } else if ((bytes[i] & 0xc0) == 0xc0) {
                i += 2;
            } else {
                ++i;
            }
        }

        char[] cs = new char[totalBytes];
        i = 0;
        for (int x = 0; x < bytes.length; ) {
            char c;

            if ((bytes[x] & 0xf0) == 0xf0) {
                // Example: F0 9F 98 80 gives code point 0x1F600, minus 0x10000 leaves 0xF600, so
                // D83D then DE00 are written; a sequence cut short at the end throws
                // ArrayIndexOutOfBoundsException.
                int codePoint = ((bytes[x] & 0x07) << 18)
                    | ((bytes[x + 1] & 0x3f) << 12) | ((bytes[x + 2] & 0x3f) << 6) | (bytes[x + 3] & 0x3f);
                codePoint -= 65536;
                cs[i++] = (char)(0xD800 | (codePoint >> 10));
                c = (char)(0xDC00 | (codePoint & 0x3FF));
                x += 4;
            } else if ((bytes[x] & 0xe0) == 0xe0) {
                // Example: E4 B8 AD gives (4 << 12) | (0x38 << 6) | 0x2D = 0x4E2D.
                c = (char)(((bytes[x] & 0x0f) << 12)
                | ((bytes[x + 1] & 0x3f) << 6) | (bytes[x + 2] & 0x3f));
                x += 3;
            } else if ((bytes[x] & 0xd0) == 0xd0) {
                c = (char)(((bytes[x] & 0x1f) << 6) | (bytes[x + 1] & 0x3f));
                x += 2;
            } else if ((bytes[x] & 0xc0) == 0xc0) {
                c = (char)(((bytes[x] & 0x1f) << 6) | (bytes[x + 1] & 0x3f));
                x += 2;
            } else {
                // Any byte not matched above, including a lone continuation byte, becomes the char
                // with the same unsigned value.
                c = (char)(bytes[x] & 0xff);
                x += 1;
            }
            cs[i++] = c;
        }

        return new String(cs);
    }

    public static String[] split(String input, char delimiter) {
        Vector v = new Vector();
        boolean moreTokens = true;
        String subString;

        while (moreTokens) {
            int tokenLocation = input.indexOf(delimiter);
            // Only a delimiter after index 0 splits, so "a,b" gives a and b, while a remainder
            // that starts with the delimiter ends the loop: "a,,b" gives a and ",b".
            if (tokenLocation > 0) {
                subString = input.substring(0, tokenLocation);
                v.addElement(subString);
                input = input.substring(tokenLocation + 1);
            } else {
                moreTokens = false;
                v.addElement(input);
            }
        }

        String[] result = new String[v.size()];
        for (int i = 0; i != result.length; i++) {
            result[i] = (String)v.elementAt(i);
        }
        return result;
    }

    public static byte[] toByteArray(String in) {
        byte[] bytes = new byte[in.length()];
        for (int i = 0; i != bytes.length; i++) {
            bytes[i] = (byte)in.charAt(i);
        }
        return bytes;
    }

    public static String toLowerCase(String string) {
        boolean changed = false;
        char[] chars = string.toCharArray();

        for (int i = 0; i != chars.length; i++) {
            char ch = chars[i];
            // Only A to Z are mapped, whatever the default locale; the same instance is returned
            // when nothing changed.
            if ('A' <= ch && 'Z' >= ch) {
                changed = true;
                chars[i] = (char)(ch - 'A' + 'a');
            }
        }
        if (changed) {
            return new String(chars);
        }
        return string;
    }

    public static byte[] toUTF8ByteArray(String string) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        char[] c = string.toCharArray();

        for (int i = 0; i < c.length; i++) {
            char ch = c[i];

            if (ch < 0x0080) {
                bOut.write(ch);
            }
            else if (ch < 0x0800) {
                bOut.write(0xc0 | (ch >> 6));
                bOut.write(0x80 | (ch & 0x3f));
            }

            // surrogate pair
            else if (ch >= 0xD800 && ch <= 0xDFFF) {

                // A surrogate as the last char, or a first unit above 0xDBFF, throws
                // IllegalStateException.
                if (i + 1 >= c.length) {
                    throw new IllegalStateException("invalid UTF-16 codepoint");
                }

                char W1 = ch;
                ch = c[++i];
                char W2 = ch;
                if (W1 > 0xDBFF) {
                    throw new IllegalStateException("invalid UTF-16 codepoint");
                }
                // Example: D83D DE00 gives 0xF600 + 0x10000 = 0x1F600, written as F0 9F 98 80.
                int codePoint = (((W1 & 0x03FF) << 10) | (W2 & 0x03FF)) + 65536;
                bOut.write(0xf0 | (codePoint >> 18));
                bOut.write(0x80 | ((codePoint >> 12) & 0x3F));
                bOut.write(0x80 | ((codePoint >> 6) & 0x3F));
                bOut.write(0x80 | (codePoint & 0x3F));
            }
            else {
                // Reached for 0x0800 to 0xFFFF outside the surrogate range, because the surrogate
                // test comes first.
                bOut.write(0xe0 | (ch >> 12));
                bOut.write(0x80 | ((ch >> 6) & 0x3F));
                bOut.write(0x80 | (ch & 0x3F));
            }
        }

        return bOut.toByteArray();
    }

    public static String toUpperCase(
        String string) {
        boolean changed = false;
        char[] chars = string.toCharArray();

        for (int i = 0; i != chars.length; i++) {
            char ch = chars[i];
            if ('a' <= ch && 'z' >= ch) {
                changed = true;
                chars[i] = (char)(ch - 'a' + 'A');
            }
        }
        if (changed) {
            return new String(chars);
        }

        return string;
    }
}
