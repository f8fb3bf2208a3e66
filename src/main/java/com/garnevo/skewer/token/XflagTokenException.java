package com.garnevo.skewer.token;

import android.support.annotation.Keep;

import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.json.XflagGson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Account and token errors. Codes: 1 unknown, 2 network, 101 signature not match, 103 server
 * error, 104 account error (the account is cleared), 106 login finished in the external browser,
 * 120 fake authenticator, 121 account count, 122 authenticator error, 123 signing failed,
 * 124 concurrent login, 125 no response, 126 no browser.
 */
@Keep
public class XflagTokenException extends XflagException {

    public XflagTokenException() {
        this(1, "token error");
    }

    public XflagTokenException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public XflagTokenException(int errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    /**
     * Reads an error body of the form {"error_code": 104, "error_message": "..."}; a body that is
     * not such JSON gives code 1 with the body as message.
     */
    public static XflagTokenException fromErrorResponse(ResponseBody body) {
        String text = "";
        try {
            // string() reads and closes the body, so it can be read only once.
            text = body == null ? "" : body.string();
            // An empty body parses to null, so json.has throws and the catch gives code 1.
            JsonObject json = XflagGson.GSON.fromJson(text, JsonObject.class);
            // Without error_message the whole body text becomes the message.
            String message = json.has("error_message") ? json.get("error_message").getAsString() : text;
            // A missing or non-numeric error_code throws here and falls to the catch, which gives
            // code 1.
            return new XflagTokenException(json.get("error_code").getAsInt(), message);
        } catch (IOException | RuntimeException e) {
            return new XflagTokenException(1, text);
        }
    }
}
