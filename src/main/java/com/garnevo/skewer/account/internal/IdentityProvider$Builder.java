package com.garnevo.skewer.account.internal;

import android.net.Uri;
import android.support.annotation.Keep;

import com.garnevo.skewer.net.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts with the "openid" scope and the auth and token endpoints from Environment; the
 * registration endpoint stays null.
 */
@Keep
public class IdentityProvider$Builder {
    Uri authEndpoint;
    Uri tokenEndpoint;
    Uri registrationEndpoint;
    String clientId;
    List<String> scopes;
    Uri redirectUri;

    public IdentityProvider$Builder() {
        super();
        this.getScopes().add("openid");
        this.authEndpoint = Uri.parse(Environment.getAuthEndpoint());
        this.tokenEndpoint = Uri.parse(Environment.getTokenEndpoint());
    }

    /**
     * Creates the list on first use, so it is never null after the constructor.
     */
    private synchronized List<String> getScopes() {
        if (scopes == null) {
            scopes = new ArrayList<String>();
        }
        return this.scopes;
    }

    public final IdentityProvider$Builder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public final IdentityProvider$Builder setRedirectUri(String uri) {
        // The string is parsed when set, not when built.
        this.redirectUri = Uri.parse(uri);
        return this;
    }
}
