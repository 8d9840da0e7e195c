package com.evvevik.gui.language;

/**
 * The page language (1 English, 2 traditional Chinese, 3 simplified Chinese, 4 Japanese) as the
 * byte that quote requests carry.
 */
public final class LanguageUtil {

    public static byte toCode(short language) {
        return (byte) language;
    }
}
