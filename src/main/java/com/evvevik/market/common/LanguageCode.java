package com.evvevik.market.common;

/**
 * The language of a snapshot request.
 */
public final class LanguageCode {

    /**
     * Page language 1 English, 2 traditional Chinese, 3 simplified Chinese, 4 Japanese to the
     * request's code 0 to 3; anything else is English.
     */
    public static byte fromIndex(byte index) {
        return index >= 1 && index <= 4 ? (byte) (index - 1) : 0;
    }
}
