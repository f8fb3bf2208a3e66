package com.garnevo.skewer.net;

import com.garnevo.skewer.token.TextCodec;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.HttpUrl;

/**
 * The hash that binds a signed token to one request: base64url of SHA-256 over the method and the
 * URL, e.g. "GET https://api.example.com/backups/main".
 */
public class RequestHashGenerator {

    public static String generate(String method, HttpUrl url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // HttpUrl's string form is hashed as is, so a different query order or encoding gives
            // a different hash.
            byte[] hash = digest.digest((method + " " + url).getBytes(Charset.forName("UTF-8")));
            return TextCodec.encode(hash);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
