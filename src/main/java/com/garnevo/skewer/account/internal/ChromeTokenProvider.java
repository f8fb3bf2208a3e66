/*
 * Runs an OAuth authorization-code sign-in in a Custom Tab via AppAuth and turns the result into
 * an XflagAccount. startAuth builds the request from IdentityProvider's fixed endpoints and gives
 * AppAuth a completion PendingIntent supplied by the caller. When that intent brings back an
 * AuthorizationResponse, handleAuthorizationResponse exchanges the code at the token endpoint over
 * OkHttp, authenticating with a signed JWT assertion. The id token in the reply is handled with
 * the same signer before the account reaches the callback. close disposes the authorization
 * service held since construction.
 */
package com.garnevo.skewer.account.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;

import com.garnevo.skewer.account.R;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.jwt.ExchangeTokenResponse;
import com.garnevo.skewer.account.internal.jwt.JwtBuilder;
import com.garnevo.skewer.locale.LocaleCompat;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.BrowserSupport;
import net.openid.appauth.XflagAuthorizationService;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChromeTokenProvider implements XflagTokenProvider, Closeable {

    static final String TAG = ChromeTokenProvider.class.getSimpleName();

    final XflagAuthorizationService authService;
    final BrowserSupport browserSupport;
    final int toolbarColor;

    final private String redirectUri;
    final TokenSigner signer;
    IdentityProvider identityProvider;

    private final OkHttpClient httpClient;

    ChromeTokenProvider(Builder builder) {
        super();
        this.httpClient = builder.httpClient;
        // The redirect is the caller's scheme plus a fixed path, e.g. scheme "myapp" gives
        // "myapp:/oauth2redirect".
        this.redirectUri = builder.redirectScheme + ":/oauth2redirect";
        this.toolbarColor = builder.toolbarColor;
        this.authService = builder.authService;
        this.browserSupport = builder.browserSupport;
        // Built once from the client secret; it signs the token-request assertion and is passed
        // along with the returned id token.
        this.signer = new ObfuscatedSigner(builder.clientInfo.getSecret());

        IdentityProvider.Builder identityBuilder = new IdentityProvider.Builder()
                .setClientId(builder.clientInfo.getClientId())
                .setRedirectUri(redirectUri);
        this.identityProvider = new IdentityProvider(identityBuilder);
    }

    public final BrowserSupport getBrowserSupport() {
        return browserSupport;
    }

    public final void startAuth(final ChromeTokenCallback tokenCallback) {
        // IdentityProvider builds the configuration locally and calls back at once, so this body
        // runs synchronously on the calling thread.
        identityProvider.fetchConfiguration(new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
            @Override
            public final void onFetchConfigurationCompleted(@Nullable AuthorizationServiceConfiguration config, @Nullable AuthorizationException ex) {
                if (ex != null) {
                    Log.e(TAG, "google authorization error", ex);
                    return;
                }

                // Adds the account provider's locale, turned into a language tag, as the extra
                // "hl" request parameter.
                HashMap<String, String> params = new HashMap();
                Locale local = XflagAccountProvider.getInstance().getLocale();
                params.put("hl", LocaleCompat.toLanguageTag(local));

                // Response type "code" asks for an authorization code; AppAuth's builder also
                // creates the PKCE code verifier that handleAuthorizationResponse later reads from
                // the request.
                AuthorizationRequest req = new AuthorizationRequest.Builder(
                        config,
                        identityProvider.getClientId(),
                        "code",
                        identityProvider.getRedirectUri())
                        .setScope(identityProvider.getScope())
                        .setAdditionalParameters(params)
                        .build();

                CustomTabsIntent intent = authService
                        .createCustomTabsIntentBuilder()
                        .setToolbarColor(toolbarColor)
                        .build();

                browserSupport.removeSessionIfUntrusted(intent);

                AuthState authState = new AuthState();
                // AppAuth fires the caller's PendingIntent when the redirect comes back, which is
                // how the result returns to the activity.
                PendingIntent completeIntent = tokenCallback.createCompletionIntent(req, authState);
                authService.performAuthorizationRequest(req, completeIntent, intent);
            }
        });
    }

    public final void handleAuthorizationResponse(final AuthorizationResponse authResp, final XflagTokenProvider.Callback callback) {
        Map<String, String> params = new HashMap<>();
        // The assertion is a JWT built from the PKCE code verifier and the client id and signed
        // with the client-secret signer; the assertion type tells the server to authenticate the
        // client with it.
        String assertion = JwtBuilder.createTokenRequestJwt(authResp.request.codeVerifier, identityProvider.getClientId(), signer);
        params.put("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
        params.put("client_assertion", assertion);

        // AppAuth puts together the exchange parameters, such as code, grant type and code
        // verifier, and merges in the two assertion entries; they are then copied one by one into
        // a form body.
        Map<String, String> tokenParams = authResp.createTokenExchangeRequest(params).getRequestParameters();
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : tokenParams.keySet()) {
            builder.add(key, tokenParams.get(key));
        }

        Request request = new Request.Builder()
                .post(builder.build())
                .url(identityProvider.getTokenEndpoint().toString())
                .build();

        // The call runs asynchronously, and OkHttp invokes these callbacks on a background thread,
        // not the main thread.
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(new XflagTokenException(2, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Server errors (5xx) pass the raw body text with code 103; other failures,
                    // such as 4xx, are parsed as an error response.
                    if (response.code() >= 500) {
                        callback.onFailure(new XflagTokenException(103, response.body().string()));
                    } else {
                        callback.onFailure(XflagTokenException.fromErrorResponse(response.body()));
                    }
                } else {
                    try {
                        String body = response.body().string();
                        Log.v(TAG, "body length:" + body.length());
                        try {
                            ExchangeTokenResponse tokenResponse = ExchangeTokenResponse.fromJson(body);
                            // fromToken gets the signer along with the id token; an
                            // XflagTokenException from parsing or from fromToken goes to
                            // onFailure.
                            XflagAccount account = XflagAccount.fromToken(tokenResponse.getIdToken(), signer);
                            callback.onSuccess(account);
                        } catch (XflagTokenException e) {
                            callback.onFailure(e);
                        }
                    } finally {
                        // Closing here frees the connection even when parsing throws.
                        response.close();
                    }
                }
            }
        });
    }

    @Override
    public void close() {
        authService.dispose();
    }

    public static class Builder {
        int toolbarColor;
        XflagAuthorizationService authService;
        BrowserSupport browserSupport;
        String redirectScheme;
        OkHttpClient httpClient;
        XflagAccountProvider.ClientInfo clientInfo;

        /**
         * clientInfo, redirectScheme and httpClient start null, and ChromeTokenProvider's
         * constructor uses all three, so they are set before it is built.
         */
        public Builder(@NonNull Context context) throws XflagTokenException {
            super();
            // The default is resolved from its colour resource, as LoginActivity resolves the value it
            // passes through setToolbarColor.
            this.toolbarColor = context.getResources().getColor(R.color.a);
            this.browserSupport = new BrowserSupport(context);
            this.browserSupport.resolveBrowserPackage();
            this.authService = new XflagAuthorizationService(context);
        }

        public final Builder setToolbarColor(@ColorRes int colorResId) {
            this.toolbarColor = colorResId;
            return this;
        }

        public final Builder setClientInfo(@NonNull XflagAccountProvider.ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        public final Builder setRedirectScheme(String redirectScheme) {
            this.redirectScheme = redirectScheme;
            return this;
        }

        public final Builder setHttpClient(OkHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }
    }

    public interface ChromeTokenCallback extends XflagTokenProvider.Callback {
        /**
         * Lets the caller choose where the authorization result returns; LoginActivity returns an
         * intent that reopens itself.
         */
        PendingIntent createCompletionIntent(@NonNull AuthorizationRequest request, @NonNull AuthState authState);
    }
}
