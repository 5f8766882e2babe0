package com.fenmevo.yxd.tools;

import java.security.SecureRandom;

/**
 * Random strings for request nonces.
 */
public class RandomUntil {

    private static final String NUM_LARGE_SMALL_LETTER =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** length characters drawn from digits, upper- and lower-case letters. */
    public static String getNumLargeSmallLetter(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(NUM_LARGE_SMALL_LETTER.charAt(RANDOM.nextInt(NUM_LARGE_SMALL_LETTER.length())));
        }
        return sb.toString();
    }
}
