/*
 * Builds a signed compact JWT for a token request from a default header and a claim. The claim
 * names the client as both issuer and subject, carries the code verifier and a random id, and is
 * valid for 15 minutes from now. Header and claim are serialized with the shared Gson and encoded
 * with TextCodec, then joined by a dot. The signature over that joined string is encoded and
 * appended as a third dot-separated part.
 */
package com.garnevo.skewer.account.internal.jwt;

import android.support.annotation.NonNull;

import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public class JwtBuilder {

  private static final String TAG = JwtBuilder.class.getSimpleName();
  /**
   * 15 minutes is 900 seconds; the claim adds this to its issue time to get its expiry.
   */
  private static final int LIFETIME_SECONDS = (int) TimeUnit.MINUTES.toSeconds(15);

  public static String createTokenRequestJwt(@NonNull String codeVerifier,
      @NonNull String clientId,
      @NonNull TokenSigner signer) {

    final XflagTokenHeader header = XflagTokenHeader.getDefault();
    final XflagAccountClaim.Builder builder = new XflagAccountClaim.Builder()
        .withIssuer(clientId)
        .withSubject(clientId)
        .withCodeVerifier(codeVerifier)
        .withRandomJwtId()
        .withIssuedNow()
        .withLifetimeSeconds(LIFETIME_SECONDS);
    final XflagAccountClaim claim = new XflagAccountClaim(builder);

    final String token;
    try {
      new TextCodec();
      final String encodedHeader = TextCodec.encode(XflagGson.GSON.toJson(header));

      final String encodedClaim = TextCodec.encode(XflagGson.GSON.toJson(claim));

      // The signature covers exactly the first two encoded parts, which is the string
      // TokenUtil.verifySignature rebuilds from token[0] and token[1].
      final String signingInput = TokenUtil.join(encodedHeader, encodedClaim);

      final String encodedSignature =
          TextCodec.encode(signer.sign(header.getAlgorithm(), signingInput));
      token = TokenUtil.join(encodedHeader, encodedClaim, encodedSignature);
    } catch (NoSuchAlgorithmException | InvalidKeyException ignore) {
      // Callers receive null instead of an exception when the header's algorithm or the signer's
      // key is rejected.
      return null;
    }

    return token;
  }
}
