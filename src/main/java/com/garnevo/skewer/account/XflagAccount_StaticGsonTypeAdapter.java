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
     * Dates and string arrays are delegated to the Gson instance's adapters, so their format
     * follows that Gson configuration.
     */
    private final TypeAdapter<java.util.Date> dateAdapter;
    private final TypeAdapter<java.lang.String[]> stringArrayAdapter;

    public XflagAccount_StaticGsonTypeAdapter(Gson gson, TypeToken<XflagAccount> tt) {
        dateAdapter = gson.getAdapter(TypeToken.get(java.util.Date.class));
        stringArrayAdapter = gson.getAdapter(TypeToken.get(java.lang.String[].class));
    }

    @Override
    public XflagAccount read(JsonReader in) throws IOException {
        // Fields missing from the JSON stay at their Java defaults, null for all of them.
        XflagAccount result = new XflagAccount();
        in.c();
        while (in.e()) {
            // Keys are matched exactly; account data written elsewhere with other names is
            // silently dropped.
            switch (in.g()) {
                case "iss":
                    // An explicit JSON null is consumed and leaves the field null instead of
                    // failing the string read.
                    if (in.f() == JsonToken.NULL) {
                        in.j();
                        break;
                    }
                    result.issuer = in.h();
                    break;
                case "sub":
                    if (in.f() == JsonToken.NULL) {
                        in.j();
                        break;
                    }
                    result.subject = in.h();
                    break;
                case "aud":
                    if (in.f() == JsonToken.NULL) {
                        in.j();
                        break;
                    }
                    result.audience = in.h();
                    break;
                // Date and array fields hand null handling to their delegate adapters.
                case "iat":
                    result.issuedAt = dateAdapter.read(in);
                    break;
                case "exp":
                    result.expiresAt = dateAdapter.read(in);
                    break;
                case "scopes":
                    result.scopes = stringArrayAdapter.read(in);
                    break;
                case "token_id":
                    if (in.f() == JsonToken.NULL) {
                        in.j();
                        break;
                    }
                    result.tokenId = in.h();
                    break;
                case "token_secret":
                    if (in.f() == JsonToken.NULL) {
                        in.j();
                        break;
                    }
                    result.tokenSecret = in.h();
                    break;
                case "login_email":
                    if (in.f() == JsonToken.NULL) {
                        in.j();
                        break;
                    }
                    result.loginEmail = in.h();
                    break;
                // Unknown keys are skipped with their whole value, so extra fields in the payload
                // are tolerated.
                default: {
                    in.n();
                }
            }
        }
        in.d();
        return result;
    }

    @Override
    public void write(JsonWriter out, XflagAccount value) throws IOException {
        // Null fields are left out instead of written as JSON null; reading the output back gives
        // the same nulls.
        out.d();
        if (value.issuer != null) {
            out.a("iss");
            out.b(value.issuer);
        }
        if (value.subject != null) {
            out.a("sub");
            out.b(value.subject);
        }
        if (value.audience != null) {
            out.a("aud");
            out.b(value.audience);
        }
        if (value.issuedAt != null) {
            out.a("iat");
            dateAdapter.write(out, value.issuedAt);
        }
        if (value.expiresAt != null) {
            out.a("exp");
            dateAdapter.write(out, value.expiresAt);
        }
        if (value.scopes != null) {
            out.a("scopes");
            stringArrayAdapter.write(out, value.scopes);
        }
        if (value.tokenId != null) {
            out.a("token_id");
            out.b(value.tokenId);
        }
        // The token secret is part of the serialized form, so the JSON saved to preferences holds
        // the signing key.
        if (value.tokenSecret != null) {
            out.a("token_secret");
            out.b(value.tokenSecret);
        }
        if (value.loginEmail != null) {
            out.a("login_email");
            out.b(value.loginEmail);
        }
        out.e();
    }
}
