/*
 * Holds fixed OAuth settings for sign-in: endpoints from Environment, the client id, the redirect
 * URI and a space-joined scope string. The Builder collects the values and the constructor copies
 * them once. fetchConfiguration then wraps the endpoints in an AppAuth configuration and hands it
 * to the callback at once, with no discovery request and a null error.
 */
package com.garnevo.skewer.account.internal;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import net.openid.appauth.AuthorizationServiceConfiguration;

import com.garnevo.skewer.net.Environment;

import java.util.ArrayList;
import java.util.List;

@Keep
public class IdentityProvider {
    private Uri authEndpoint;
    private Uri tokenEndpoint;
    private Uri registrationEndpoint;
    private String scope;
    private String clientId;
    private Uri redirectUri;

    @VisibleForTesting
    IdentityProvider(Builder builder) {
        super();
        this.authEndpoint = builder.authEndpoint;
        this.tokenEndpoint = builder.tokenEndpoint;
        // The Builder has no setter for the registration endpoint, so it stays null unless the
        // field is assigned directly.
        this.registrationEndpoint = builder.registrationEndpoint;
        this.clientId = builder.clientId;
        this.redirectUri = builder.redirectUri;
        // Scopes are joined with single spaces; the Builder's constructor adds "openid", so one
        // more scope "profile" would give "openid profile".
        this.scope = TextUtils.join(" ", builder.scopes);
    }

    @NonNull
    public final Uri getTokenEndpoint() {
        return this.tokenEndpoint;
    }

    public final void fetchConfiguration(AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback) {
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(this.authEndpoint, this.tokenEndpoint, this.registrationEndpoint);
        // The callback runs before fetchConfiguration returns, so callers have the configuration
        // synchronously.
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

    @Keep
    public static class Builder {
        Uri authEndpoint;
        Uri tokenEndpoint;
        Uri registrationEndpoint;
        String clientId;
        List<String> scopes;
        Uri redirectUri;

        public Builder() {
            super();
            this.getScopes().add("openid");
            this.authEndpoint = Uri.parse(Environment.getAuthEndpoint());
            this.tokenEndpoint = Uri.parse(Environment.getTokenEndpoint());
        }

        /**
         * Creates the list on first use; synchronized so two threads cannot each create their own
         * list.
         */
        private synchronized List<String> getScopes() {
            if (scopes == null) {
                scopes = new ArrayList<String>();
            }
            return this.scopes;
        }

        public final Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public final Builder setRedirectUri(String uri) {
            this.redirectUri = Uri.parse(uri);
            return this;
        }
    }
}
