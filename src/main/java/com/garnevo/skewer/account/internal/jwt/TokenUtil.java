/*
 * Helpers for compact JWTs written as dot-joined parts. join assembles the parts, and getPayload
 * decodes the middle one. sign builds a token from a header, a raw claim string and a key, and
 * verifySignature splits a token and checks its signature through a TokenSigner. Every part is
 * encoded or decoded with TextCodec, and the header is handled as JSON.
 */
package com.garnevo.skewer.account.internal.jwt;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.token.TextCodec;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.token.XflagTokenHeader;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class TokenUtil {
  private static final TextCodec CODEC = new TextCodec();

  private TokenUtil() {
  }

  public static String getPayload(String encodedJwt) {
    // Takes the second dot-separated part; a string with no dot yields a single part, so this
    // index throws ArrayIndexOutOfBoundsException.
    return TextCodec.decodeToString(
        TextUtils.split(encodedJwt, "\\.")[1]);
  }

  public static String join(String a, String b) {
    // The join separator is a literal dot, whereas split in this class needs the regex \\. because
    // a bare dot would match any character.
    return TextUtils.join(".", new String[] {a, b});
  }

  public static String join(String a, String b, String c) {
    return TextUtils.join(".", new String[] {a, b, c});
  }

  public static String sign(@NonNull XflagTokenHeader header, @NonNull String claim, @NonNull byte[] key)
      throws XflagTokenException {
    try {
      final String encodedHeader = TextCodec.encode(XflagGson.GSON.toJson(header));
      // The claim is encoded exactly as given, so the caller must pass its JSON text; signing then
      // uses the header's algorithm with the raw key rather than a TokenSigner.
      final String encodedClaim = TextCodec.encode(claim);
      final String signingInput = join(encodedHeader, encodedClaim);

      final byte[] signature = header.getAlgorithm().sign(signingInput, key);
      final String encodedSignature = TextCodec.encode(signature);

      return TextUtils.join(".", new String[] {signingInput, encodedSignature});
    } catch (NoSuchAlgorithmException | InvalidKeyException e) {
      // Both kinds of crypto failure are wrapped in the same XflagTokenException code.
      throw new XflagTokenException(123, e);
    }
  }

  public static boolean verifySignature(String encodedJwt, TokenSigner signer) {
    try {
      final String[] token = TextUtils.split(encodedJwt, "\\.");

      // A header.payload.signature token has exactly three parts; any other count is rejected
      // before anything is parsed.
      if (token.length != 3) {
        return false;
      }

      final XflagTokenHeader header = XflagTokenHeader.fromEncodedJson(CODEC, token[0]);
      final String signingInput = join(token[0], token[1]);
      final byte[] signature = TextCodec.decode(token[2]);
      return signer.verify(header.getAlgorithm(), signingInput, signature);
    } catch (Exception ignore) {
      return false;
    }
  }
}
