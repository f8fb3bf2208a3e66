/*
 * Holds the claims of a per-request token, filled once from a fluent builder whose setters each
 * return the same builder. build copies the builder's values at that moment, so later builder
 * calls do not change a built claim, and it derives the expiry from the issue time.
 */
package com.garnevo.skewer.token;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The claim of a token that signs one API request: the request hash binds it to one method and
 * URL, the token id names the account token whose secret signed it.
 */
public class ApiTokenClaim {

    /**
     * Each field maps to the short JWT claim name given in its SerializedName.
     */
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

    ApiTokenClaim(Builder builder) {
        audience = builder.audience;
        subject = builder.subject;
        issuedAt = builder.issuedAt;
        // Without issuedNow both times stay null. With it, exp is iat plus the lifetime, which
        // defaults to 0; for example, expiresIn(300) puts exp 300000 ms after iat.
        if (issuedAt != null) {
            // The multiplication is done in long, so a large lifetime does not overflow int.
            expiresAt = new Date(issuedAt.getTime() + builder.lifetimeSeconds * 1000L);
        }
        tokenId = builder.tokenId;
        requestHash = builder.requestHash;
    }

    public static class Builder {
        String audience;
        String subject;
        String requestHash;
        String tokenId;
        Date issuedAt;
        int lifetimeSeconds;

        public final Builder audience(String audience) {
            this.audience = audience;
            return this;
        }

        public final Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public final Builder requestHash(String requestHash) {
            this.requestHash = requestHash;
            return this;
        }

        public final Builder tokenId(String tokenId) {
            this.tokenId = tokenId;
            return this;
        }

        public final Builder issuedNow() {
            this.issuedAt = new Date();
            return this;
        }

        public final Builder expiresIn(int lifetimeSeconds) {
            this.lifetimeSeconds = lifetimeSeconds;
            return this;
        }

        public final ApiTokenClaim build() {
            return new ApiTokenClaim(this);
        }
    }
}
