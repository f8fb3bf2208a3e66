package com.garnevo.skewer.token;

import java.util.Date;

public class ApiTokenClaim$Builder {
    String audience;
    String subject;
    String requestHash;
    String tokenId;
    Date issuedAt;
    int lifetimeSeconds;

    public final ApiTokenClaim$Builder audience(String audience) {
        this.audience = audience;
        return this;
    }

    public final ApiTokenClaim$Builder subject(String subject) {
        this.subject = subject;
        return this;
    }

    public final ApiTokenClaim$Builder requestHash(String requestHash) {
        this.requestHash = requestHash;
        return this;
    }

    public final ApiTokenClaim$Builder tokenId(String tokenId) {
        this.tokenId = tokenId;
        return this;
    }

    public final ApiTokenClaim$Builder issuedNow() {
        this.issuedAt = new Date();
        return this;
    }

    public final ApiTokenClaim$Builder expiresIn(int lifetimeSeconds) {
        this.lifetimeSeconds = lifetimeSeconds;
        return this;
    }

    public final ApiTokenClaim build() {
        return new ApiTokenClaim(this);
    }
}
