/*
 * Converts XflagAccount to and from JSON without reflection, mapping the JWT-style keys iss, sub,
 * aud, iat and exp and the snake_case keys token_id, token_secret and login_email onto fields.
 * Dates and string arrays go to adapters taken from the Gson instance at construction. Reading
 * skips unknown keys and leaves fields null for absent keys or JSON null on string keys; writing
 * omits every null field, so a written object reads back to the same field values.
 */
package com.garnevo.skewer.account;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Generated class by StaticGson
 */
@StaticGsonGenerated
public class XflagAccount_StaticGsonTypeAdapter extends TypeAdapter<XflagAccount> {

    /**
     * Taken from the given Gson, so the accepted date format follows that Gson's configuration.
     */
    private final TypeAdapter<java.util.Date> dateAdapter;
    private final TypeAdapter<java.lang.String[]> stringArrayAdapter;

    public XflagAccount_StaticGsonTypeAdapter(Gson gson, TypeToken<XflagAccount> tt) {
        dateAdapter = gson.getAdapter(TypeToken.get(java.util.Date.class));
        stringArrayAdapter = gson.getAdapter(TypeToken.get(java.lang.String[].class));
    }

    @Override
    public XflagAccount read(JsonReader in) throws IOException {
        // Starts with every field null, so any key missing from the input leaves its field null.
        XflagAccount result = new XflagAccount();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "iss":
                    // A JSON null is consumed here because nextString would throw on a null token;
                    // the field stays null.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    result.issuer = in.nextString();
                    break;
                case "sub":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    result.subject = in.nextString();
                    break;
                case "aud":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    result.audience = in.nextString();
                    break;
                case "iat":
                    // Date values go to the delegate adapter, which consumes the whole value,
                    // whatever its form.
                    result.issuedAt = dateAdapter.read(in);
                    break;
                case "exp":
                    result.expiresAt = dateAdapter.read(in);
                    break;
                case "scopes":
                    result.scopes = stringArrayAdapter.read(in);
                    break;
                case "token_id":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    result.tokenId = in.nextString();
                    break;
                case "token_secret":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    result.tokenSecret = in.nextString();
                    break;
                case "login_email":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        break;
                    }
                    result.loginEmail = in.nextString();
                    break;
                // An unknown key, such as a claim this class lacks, has its whole value skipped,
                // nested objects included, so parsing continues.
                default: {
                    in.skipValue();
                }
            }
        }
        in.endObject();
        return result;
    }

    @Override
    public void write(JsonWriter out, XflagAccount value) throws IOException {
        out.beginObject();
        // Each field is written only when non-null; an account with only issuer set writes a
        // single iss member.
        if (value.issuer != null) {
            out.name("iss");
            out.value(value.issuer);
        }
        if (value.subject != null) {
            out.name("sub");
            out.value(value.subject);
        }
        if (value.audience != null) {
            out.name("aud");
            out.value(value.audience);
        }
        if (value.issuedAt != null) {
            out.name("iat");
            dateAdapter.write(out, value.issuedAt);
        }
        if (value.expiresAt != null) {
            out.name("exp");
            dateAdapter.write(out, value.expiresAt);
        }
        if (value.scopes != null) {
            out.name("scopes");
            stringArrayAdapter.write(out, value.scopes);
        }
        if (value.tokenId != null) {
            out.name("token_id");
            out.value(value.tokenId);
        }
        // The secret is written as well, so JSON produced for the saved account carries it.
        if (value.tokenSecret != null) {
            out.name("token_secret");
            out.value(value.tokenSecret);
        }
        if (value.loginEmail != null) {
            out.name("login_email");
            out.value(value.loginEmail);
        }
        out.endObject();
    }
}
