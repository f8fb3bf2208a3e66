/*
 * Describes a token header as Gson reads and writes it, with the algorithm enum doing the signing.
 * getDefault gives the header that new tokens use, HS256 with type JWT; fromEncodedJson reverses
 * the encoding, base64url first and then JSON.
 */
package com.garnevo.skewer.token;

import com.garnevo.skewer.json.XflagGson;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The JWT header. An algorithm this class does not know reads as null, so such a token never
 * verifies.
 */
public class XflagTokenHeader {

    public enum Algorithm {
        HS256("HmacSHA256");

        private final String macName;

        Algorithm(String macName) {
            this.macName = macName;
        }

        /**
         * A new Mac is made on each call, so nothing is shared between calls; HS256 yields 32
         * bytes.
         */
        public final byte[] sign(String signingInput, byte[] key)
                throws NoSuchAlgorithmException, InvalidKeyException {
            Mac mac = Mac.getInstance(macName);
            // The key spec carries the Mac's own algorithm name, for example HmacSHA256 for HS256.
            mac.init(new SecretKeySpec(key, macName));
            return mac.doFinal(signingInput.getBytes(Charset.forName("UTF-8")));
        }
    }

    /**
     * Gson maps "alg" to the enum by constant name.
     */
    @SerializedName("alg")
    Algorithm algorithm;

    @SerializedName("typ")
    String type;

    public static XflagTokenHeader getDefault() {
        XflagTokenHeader header = new XflagTokenHeader();
        header.algorithm = Algorithm.HS256;
        header.type = "JWT";
        return header;
    }

    public static XflagTokenHeader fromEncodedJson(TextCodec codec, String encodedJson) {
        return XflagGson.GSON.fromJson(codec.decodeToString(encodedJson), XflagTokenHeader.class);
    }

    public final Algorithm getAlgorithm() {
        return algorithm;
    }
}
