package com.garnevo.skewer.account.internal.jwt;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Maps the claim fields to the short JWT names iss, sub, aud, iat, exp and jti, plus
 * code_verifier.
 */
@SuppressWarnings({ "unchecked", "MismatchedReadAndWriteOfArray" })
@StaticGsonGenerated
public class XflagAccountClaim_StaticGsonTypeAdapter extends TypeAdapter<XflagAccountClaim> {

  private final TypeAdapter<Date> $java$util$Date;

  public XflagAccountClaim_StaticGsonTypeAdapter(final Gson gson,
      final TypeToken<XflagAccountClaim> type) {
    // Dates are delegated to the Gson Date adapter, so their JSON format follows that adapter's
    // settings.
    $java$util$Date =
        gson.getAdapter(TypeToken.get(Date.class));
  }

  @Override
  public XflagAccountClaim read(final JsonReader reader) throws IOException {
    XflagAccountClaim result = new XflagAccountClaim();
    reader.c();
    while (reader.e()) {
      switch (reader.g()) {
        case "iss": {
          if (reader.f() == JsonToken.NULL) {
            reader.j();
          } else {
            result.issuer = reader.h();
          }
          break;

        }
        case "sub": {
          if (reader.f() == JsonToken.NULL) {
            reader.j();
          } else {
            result.subject = reader.h();
          }
          break;

        }
        case "aud": {
          if (reader.f() == JsonToken.NULL) {
            reader.j();
          } else {
            result.audience = reader.h();
          }
          break;

        }
        case "iat": {
          // Null handling for dates is left to the Date adapter, unlike the string fields.
          result.issuedAt = $java$util$Date.read(reader);
          break;

        }
        case "exp": {
          result.expiresAt = $java$util$Date.read(reader);
          break;

        }
        case "code_verifier": {
          if (reader.f() == JsonToken.NULL) {
            reader.j();
          } else {
            result.codeVerifier = reader.h();
          }
          break;

        }
        case "jti": {
          if (reader.f() == JsonToken.NULL) {
            reader.j();
          } else {
            result.jwtId = reader.h();
          }
          break;

        }
        default: {
          // Unknown claims are skipped so tokens with extra fields still parse.
          reader.n();
        }
      }
    }
    reader.d();
    return result;
  }

  @Override
  public void write(final JsonWriter writer, final XflagAccountClaim value) throws IOException {
    // Fields are written in a fixed order, and null fields are omitted; that order fixes the exact
    // bytes that get signed.
    writer.d();
    if (value.issuer != null) {
      writer.a("iss");
      writer.b(value.issuer);
    }
    if (value.subject != null) {
      writer.a("sub");
      writer.b(value.subject);
    }
    if (value.audience != null) {
      writer.a("aud");
      writer.b(value.audience);
    }
    if (value.issuedAt != null) {
      writer.a("iat");
      $java$util$Date.write(writer, value.issuedAt);
    }
    if (value.expiresAt != null) {
      writer.a("exp");
      $java$util$Date.write(writer, value.expiresAt);
    }
    if (value.codeVerifier != null) {
      writer.a("code_verifier");
      writer.b(value.codeVerifier);
    }
    if (value.jwtId != null) {
      writer.a("jti");
      writer.b(value.jwtId);
    }
    writer.e();
  }
}
