package com.garnevo.skewer.account.internal.jwt;

import android.support.annotation.NonNull;

import java.util.Date;

public class XflagAccountClaim$Builder {
  String issuer;
  String subject;
  String codeVerifier;
  boolean randomJwtId;
  boolean issuedNow;
  Date issuedAt;
  /**
   * Left at 0 the expiry equals the issue time.
   */
  long lifetimeSeconds;
  /**
   * Audience is preset and has no setter, so every claim built here carries this value.
   */
  String audience = "https://api.platform.example";

  public XflagAccountClaim$Builder() {
  }

  @NonNull
  public final XflagAccountClaim$Builder withRandomJwtId() {
    randomJwtId = true;
    return this;
  }

  @NonNull
  public final XflagAccountClaim$Builder withLifetimeSeconds(long lifetimeSeconds) {
    this.lifetimeSeconds = lifetimeSeconds;
    return this;
  }

  @NonNull
  public final XflagAccountClaim$Builder withIssuer(@NonNull String issuer) {
    this.issuer = issuer;
    return this;
  }

  @NonNull
  public final XflagAccountClaim$Builder withIssuedNow() {
    this.issuedNow = true;
    return this;
  }

  @NonNull
  public final XflagAccountClaim$Builder withSubject(@NonNull String subject) {
    this.subject = subject;
    return this;
  }

  @NonNull
  public final XflagAccountClaim$Builder withCodeVerifier(@NonNull String codeVerifier) {
    this.codeVerifier = codeVerifier;
    return this;
  }
}
