package com.evvevik.util.text.transform;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text transforms of server values.
 */
public final class TextTransformer {

    /**
     * Decodes a Base64 token into its UTF-8 text; the server encodes it the opposite way.
     */
    public static String transform(String token) {
        return new String(Base64.decode(token, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
