package com.garnevo.skewer.token;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The claim of a token that signs one API request: the request hash binds it to one method and
 * URL, the token id names the account token whose secret signed it.
 */
public class ApiTokenClaim {

    @SerializedName("aud")
    String audience;

    @SerializedName("sub")
    String subject;

    @SerializedName("iat")
    Date issuedAt;

    @SerializedName("exp")
    Date expiresAt;

    @SerializedName("token_id")
    String tokenId;

    @SerializedName("request_hash")
    String requestHash;

    ApiTokenClaim(ApiTokenClaim$Builder builder) {
        audience = builder.audience;
        subject = builder.subject;
        issuedAt = builder.issuedAt;
        if (issuedAt != null) {
            expiresAt = new Date(issuedAt.getTime() + builder.lifetimeSeconds * 1000L);
        }
        tokenId = builder.tokenId;
        requestHash = builder.requestHash;
    }
}
