package com.fenmevo.yxd.tools;

import android.icu.text.Transliterator;

/**
 * Turns Chinese characters into their pinyin spelling (other text passes unchanged), for the
 * index letters of the contact lists.
 */
public class CharacterParser {

    private static CharacterParser instance;

    private final Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /** The pinyin of each character, without tone marks or spaces, e.g. "王五" gives "wangwu". */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        return toLatin.transliterate(chs).replace(" ", "");
    }
}
