/*
 * Converts between bytes or UTF-8 text and unpadded, unwrapped base64url, as the token parts need;
 * a 32-byte SHA-256 encodes to 43 characters.
 */
package com.garnevo.skewer.token;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The JWT text codec: base64url without padding, text as UTF-8.
 */
public class TextCodec {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Decoding uses the same flags, so it accepts the unpadded form that encode produces.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    public static String encode(String text) {
        return encode(text.getBytes(UTF_8));
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, FLAGS);
    }

    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, FLAGS);
    }

    public static String decodeToString(String encoded) {
        return new String(decode(encoded), UTF_8);
    }
}
