/*
 * Holds the claims of a signed-in account and turns them into request tokens. fromToken checks a
 * JWT's signature with the given signer before parsing its payload through fromJson. signToken
 * builds a claim from the stored audience, subject and token id plus a caller-supplied request
 * hash, serializes it with the shared Gson, decodes tokenSecret with TextCodec into key bytes and
 * signs it under the default header.
 */
package com.garnevo.skewer.account;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.google.gson.annotations.SerializedName;
import com.garnevo.skewer.account.internal.jwt.TokenUtil;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.token.ApiTokenClaim;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * User account data.
 *
 */
@Keep
@JsonSerializable
public class XflagAccount {

    /**
     * 15 minutes converted to 900 seconds and passed to expiresIn, so every token from signToken
     * expires 900 s after it is issued.
     */
    private static final int TOKEN_LIFETIME_SECONDS =
            (int) TimeUnit.MINUTES.toSeconds(15);

    /**
     * The keys iss, sub, aud, iat and exp are the standard JWT claim names, so a token payload
     * parses straight into these fields.
     */
    @SerializedName("iss")
    public String issuer;

    @SerializedName("sub")
    String subject;

    @SerializedName("aud")
    String audience;

    @SerializedName("iat")
    Date issuedAt;

    @SerializedName("exp")
    Date expiresAt;

    String[] scopes;

    /**
     * These fields have no annotation, yet the generated adapter reads and writes them under
     * token_id, token_secret and login_email.
     */
    String tokenId;

    String tokenSecret;

    String loginEmail;

    /**
     * Loads an {@code XflagAccount} instance from JSON.
     *
     * @param json json in String
     */
    public static XflagAccount fromJson(@NonNull String json) {
        return XflagGson.GSON.fromJson(json, XflagAccount.class);
    }

    public static XflagAccount fromToken(@NonNull String jwt, @NonNull TokenSigner signer)
            throws XflagTokenException {
        // The signature is checked first, so a mismatched token throws error 101 and its payload
        // is never parsed.
        boolean verifyResult = TokenUtil.verifySignature(jwt, signer);
        if (!verifyResult) throw new XflagTokenException(101,
                "signature not match");

        return fromJson(TokenUtil.getPayload(jwt));
    }

    public final String getLoginEmail() {
        return loginEmail;
    }

    /**
     * Each call issues a fresh token stamped with the current time; requestHash binds it to one
     * request, and key bytes come from tokenSecret.
     */
    public final String signToken(String requestHash) throws XflagTokenException {
        XflagTokenHeader header = XflagTokenHeader.getDefault();

        ApiTokenClaim apiTokenClaim = new ApiTokenClaim.Builder()
                .audience(audience)
                .subject(subject)
                .requestHash(requestHash)
                .tokenId(tokenId)
                .issuedNow()
                .expiresIn(TOKEN_LIFETIME_SECONDS)
                .build();
        String claim = XflagGson.GSON.toJson(apiTokenClaim);

        TextCodec textCodec = new TextCodec();
        byte[] keyBytes = textCodec.decode(tokenSecret);

        String signedToken = TokenUtil.sign(header, claim, keyBytes);
        return signedToken;
    }

}
