package com.garnevo.skewer.token;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs and verifies token signing input with a key; subclasses may keep the key in another form
 * and give the real key through getKey().
 */
public class TokenSigner {

    protected final byte[] key;

    public TokenSigner(byte[] key) {
        this.key = key;
    }

    protected byte[] getKey() {
        return key;
    }

    public final byte[] sign(XflagTokenHeader.Algorithm algorithm, String signingInput)
            throws NoSuchAlgorithmException, InvalidKeyException {
        // Goes through getKey(), not the field, so a subclass holding the key in another form
        // signs with the real key.
        return algorithm.sign(signingInput, getKey());
    }

    public final boolean verify(XflagTokenHeader.Algorithm algorithm, String signingInput,
                                byte[] signature) throws NoSuchAlgorithmException, InvalidKeyException {
        // Recomputes and compares; MessageDigest.isEqual takes the same time wherever the bytes
        // differ.
        return MessageDigest.isEqual(sign(algorithm, signingInput), signature);
    }
}
