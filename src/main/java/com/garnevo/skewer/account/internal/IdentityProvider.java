package com.garnevo.skewer.account.internal;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * Holds the endpoints, client id, redirect URI and scopes for one authorization server.
 */
@Keep
public class IdentityProvider {
    private Uri authEndpoint;
    private Uri tokenEndpoint;
    private Uri registrationEndpoint;
    private String scope;
    private String clientId;
    private Uri redirectUri;

    @VisibleForTesting
    IdentityProvider(IdentityProvider$Builder builder) {
        super();
        this.authEndpoint = builder.authEndpoint;
        this.tokenEndpoint = builder.tokenEndpoint;
        this.registrationEndpoint = builder.registrationEndpoint;
        this.clientId = builder.clientId;
        this.redirectUri = builder.redirectUri;
        // Scopes are joined with spaces, so ["openid"] gives "openid".
        this.scope = TextUtils.join(" ", builder.scopes);
    }

    @NonNull
    public final Uri getTokenEndpoint() {
        return this.tokenEndpoint;
    }

    /**
     * No discovery request is made; the callback gets a configuration built from the stored
     * endpoints, with a null error, on the caller's thread.
     */
    public final void fetchConfiguration(AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback) {
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(this.authEndpoint, this.tokenEndpoint, this.registrationEndpoint);
        callback.onFetchConfigurationCompleted(config, null);
    }

    public final String getClientId() {
        return this.clientId;
    }

    @NonNull
    public final Uri getRedirectUri() {
        return this.redirectUri;
    }

    @NonNull
    public final String getScope() {
        return this.scope;
    }
}
