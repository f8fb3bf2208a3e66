/*
 * Holds a token's claims and computes them from a Builder. Issuer, subject, audience and code
 * verifier are copied as they are. The issue time is either the current time or a preset date, and
 * the expiry is the issue time plus the lifetime. A random UUID can serve as the token id. The
 * no-argument constructor and fromJson give an empty claim or a parsed one.
 */
package com.garnevo.skewer.account.internal.jwt;

import android.support.annotation.NonNull;

import com.github.gfx.static_gson.annotation.JsonSerializable;
import com.garnevo.skewer.json.XflagGson;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unused", "WeakerAccess"})
@JsonSerializable
public class XflagAccountClaim {

  String issuer;
  String subject;
  String audience;
  Date issuedAt;
  Date expiresAt;
  String codeVerifier;
  String jwtId;

  public XflagAccountClaim() {
  }

  public XflagAccountClaim(@NonNull Builder builder) {
    issuer = builder.issuer;
    subject = builder.subject;
    audience = builder.audience;
    // The issuedNow flag takes precedence over any preset issuedAt.
    if (builder.issuedNow) {
      issuedAt = new Date();
    } else {
      issuedAt = builder.issuedAt;
    }

    // Expiry is set only when there is an issue time: an issue time of 1,000,000 ms with a
    // 900-second lifetime gives an expiry of 1,900,000 ms. A lifetime that was never set stays 0,
    // making the expiry equal to the issue time.
    if (issuedAt != null) {
      expiresAt = new Date(issuedAt.getTime() +
          TimeUnit.SECONDS.toMillis(builder.lifetimeSeconds));
    }

    codeVerifier = builder.codeVerifier;

    // Without withRandomJwtId the id stays null and is left out of the JSON.
    if (builder.randomJwtId) {
      jwtId = UUID.randomUUID().toString();
    }
  }

  public static XflagAccountClaim fromJson(@NonNull String encodedJson) {
    return XflagGson.GSON.fromJson(encodedJson, XflagAccountClaim.class);
  }

  public static class Builder {
    String issuer;
    String subject;
    String codeVerifier;
    boolean randomJwtId;
    boolean issuedNow;
    Date issuedAt;
    long lifetimeSeconds;
    /**
     * Default audience; no Builder method changes it.
     */
    String audience = "https://api.platform.example";

    public Builder() {
    }

    @NonNull
    public final Builder withRandomJwtId() {
      randomJwtId = true;
      return this;
    }

    @NonNull
    public final Builder withLifetimeSeconds(long lifetimeSeconds) {
      this.lifetimeSeconds = lifetimeSeconds;
      return this;
    }

    @NonNull
    public final Builder withIssuer(@NonNull String issuer) {
      this.issuer = issuer;
      return this;
    }

    @NonNull
    public final Builder withIssuedNow() {
      this.issuedNow = true;
      return this;
    }

    @NonNull
    public final Builder withSubject(@NonNull String subject) {
      this.subject = subject;
      return this;
    }

    @NonNull
    public final Builder withCodeVerifier(@NonNull String codeVerifier) {
      this.codeVerifier = codeVerifier;
      return this;
    }
  }
}
