/*
 * Reads and writes ExchangeTokenResponse as a JSON object whose keys are token_type and id_token,
 * filling the package-private fields without reflection. Unknown keys are skipped and JSON nulls
 * leave a field null, so a partial object still parses.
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

@SuppressWarnings("all")
@StaticGsonGenerated
public class ExchangeTokenResponse_StaticGsonTypeAdapter extends TypeAdapter<ExchangeTokenResponse> {
  /**
   * Nothing is taken from Gson because both fields are plain strings.
   */
  public ExchangeTokenResponse_StaticGsonTypeAdapter(final Gson gson, final TypeToken<ExchangeTokenResponse> type) {
  }

  @Override
  public ExchangeTokenResponse read(final JsonReader reader) throws IOException {
    // Starts from an empty object, so a key absent from the JSON leaves its field null.
    ExchangeTokenResponse result  = new ExchangeTokenResponse();
    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "token_type": {
          // A JSON null has to be consumed with nextNull; calling nextString on it would throw.
          if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
          } else {
            result.tokenType = reader.nextString();
          }
          break;

        }
        case "id_token": {
          if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
          } else {
            result.idToken = reader.nextString();
          }
          break;

        }
        default: {
          // Consuming the unknown value keeps the reader positioned on the next name; without it
          // the following nextName call would fail.
          reader.skipValue();
        }
      }
    }
    reader.endObject();
    return result;
  }

  @Override
  public void write(final JsonWriter writer, final ExchangeTokenResponse value) throws IOException {
    writer.beginObject();
    // Null fields are left out rather than written as null, so reading the output back restores
    // the same fields.
    if (value.tokenType != null) {
      writer.name("token_type");
      writer.value(value.tokenType);
    }
    if (value.idToken != null) {
      writer.name("id_token");
      writer.value(value.idToken);
    }
    writer.endObject();
  }
}
