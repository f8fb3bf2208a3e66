/*
 * Maps XflagAccountClaim to a JSON object using the standard JWT claim names iss, sub, aud, iat,
 * exp and jti, plus code_verifier, without reflection. String fields are read and written
 * directly. Both dates are delegated to whichever Date adapter the Gson instance supplies, so
 * their JSON form depends on how that Gson is set up. Null fields are omitted on write and unknown
 * keys are skipped on read.
 */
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

@SuppressWarnings({ "unchecked", "MismatchedReadAndWriteOfArray" })
@StaticGsonGenerated
public class XflagAccountClaim_StaticGsonTypeAdapter extends TypeAdapter<XflagAccountClaim> {

  // Looked up once in the constructor, so every date read and write reuses the same adapter.
  private final TypeAdapter<Date> $java$util$Date;

  public XflagAccountClaim_StaticGsonTypeAdapter(final Gson gson,
      final TypeToken<XflagAccountClaim> type) {
    $java$util$Date =
        gson.getAdapter(TypeToken.get(Date.class));
  }

  @Override
  public XflagAccountClaim read(final JsonReader reader) throws IOException {
    // Starts from the no-argument constructor, so keys missing from the JSON leave their fields
    // null, not set to builder defaults such as the audience.
    XflagAccountClaim result = new XflagAccountClaim();
    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "iss": {
          if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
          } else {
            result.issuer = reader.nextString();
          }
          break;

        }
        case "sub": {
          if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
          } else {
            result.subject = reader.nextString();
          }
          break;

        }
        case "aud": {
          if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
          } else {
            result.audience = reader.nextString();
          }
          break;

        }
        case "iat": {
          // Unlike the string cases there is no null check here, so consuming a JSON null is left
          // to the Date adapter.
          result.issuedAt = $java$util$Date.read(reader);
          break;

        }
        case "exp": {
          result.expiresAt = $java$util$Date.read(reader);
          break;

        }
        case "code_verifier": {
          if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
          } else {
            result.codeVerifier = reader.nextString();
          }
          break;

        }
        case "jti": {
          if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
          } else {
            result.jwtId = reader.nextString();
          }
          break;

        }
        default: {
          // Consumes the value of an unrecognised key, such as nbf, so the loop can go on to the
          // next name.
          reader.skipValue();
        }
      }
    }
    reader.endObject();
    return result;
  }

  @Override
  public void write(final JsonWriter writer, final XflagAccountClaim value) throws IOException {
    // Keys are always written in this fixed order, so the same values always produce the same JSON
    // text and therefore the same signing input.
    writer.beginObject();
    if (value.issuer != null) {
      writer.name("iss");
      writer.value(value.issuer);
    }
    if (value.subject != null) {
      writer.name("sub");
      writer.value(value.subject);
    }
    if (value.audience != null) {
      writer.name("aud");
      writer.value(value.audience);
    }
    // A claim with no issue time has no expiry either, so it produces neither iat nor exp.
    if (value.issuedAt != null) {
      writer.name("iat");
      $java$util$Date.write(writer, value.issuedAt);
    }
    if (value.expiresAt != null) {
      writer.name("exp");
      $java$util$Date.write(writer, value.expiresAt);
    }
    if (value.codeVerifier != null) {
      writer.name("code_verifier");
      writer.value(value.codeVerifier);
    }
    if (value.jwtId != null) {
      writer.name("jti");
      writer.value(value.jwtId);
    }
    writer.endObject();
  }
}
