/*
 * Keeps one process-wide provider that owns the current account, its saved copy in
 * AccountPreferences and a configured HTTP client. init builds the instance once, then either asks
 * the auth-app provider for an existing token or restores saved account JSON. login2 either
 * delegates to the auth app or launches LoginActivity and keeps a single pending callback; the
 * host Activity must forward results to onActivityResult, which parses, saves and reports the
 * account. AccountProviderCallback wraps caller callbacks so that a success stores the account on
 * the provider before the caller hears of it. getInstance throws until some init overload has run.
 */
package com.garnevo.skewer.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.garnevo.skewer.account.internal.AccountPreferences;
import com.garnevo.skewer.account.internal.AuthAppTokenProvider;
import com.garnevo.skewer.account.internal.LoginActivity;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.net.HttpClientProvider;
import com.garnevo.skewer.token.XflagTokenException;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Provides user account data.
 *
 */
@Keep
public class XflagAccountProvider {

    private static final String TAG = XflagAccountProvider.class.getSimpleName();

    /**
     * Set only by init; getInstance throws IllegalStateException while it is null.
     */
    private static XflagAccountProvider instance;
    private static int initCount = 0;

    private final Context appContext;
    private final ClientInfo clientInfo;
    private final String appId;
    @VisibleForTesting
    AccountPreferences preferences;
    @VisibleForTesting
    AuthAppTokenProvider authAppProvider;
    /**
     * Stays -1 until login2 launches LoginActivity; onActivityResult ignores results carrying any
     * other code.
     */
    private int requestCode = -1;
    /**
     * Non-null only while a LoginActivity flow is outstanding; it blocks a second login and is
     * cleared in onActivityResult.
     */
    private AuthenticatorCallback pendingCallback;
    /**
     * The current account, or null when signed out. It is set by the restore in init, by
     * onActivityResult and by AccountProviderCallback.onSuccess, and cleared by clearAccount.
     */
    XflagAccount account;
    private final OkHttpClient httpClient;
    private Locale locale;

    /**
     * @param context    app context
     * @param appId      app id
     * @param clientInfo client info
     * @param debuggable enables HTTP body logging
     */
    @VisibleForTesting
    private XflagAccountProvider(@NonNull Context context, @NonNull String appId,
                                 @NonNull ClientInfo clientInfo, boolean debuggable) {
        // The application context is kept instead of the one passed in, so the singleton never
        // holds an Activity.
        this.appContext = context.getApplicationContext();
        this.clientInfo = clientInfo;
        preferences = new AccountPreferences(context);
        authAppProvider = new AuthAppTokenProvider(appContext, clientInfo, debuggable);

        this.appId = appId;

        // Starts from the shared client's configuration and adds body-level logging only when
        // debuggable is true.
        OkHttpClient.Builder clientBuilder = HttpClientProvider.getSharedHttpClient()
                .newBuilder();
        if (debuggable) {
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
            logger.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(logger);
        }
        httpClient = clientBuilder.build();

    }

    /**
     * Obtains an instance of {@code XflagAccountProvider}.
     */
    @NonNull
    public static XflagAccountProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException("XflagAccountProvider is not initialize");
        }

        return instance;
    }

    /**
     * Initializes the singleton instance.
     *
     * @param context    app context
     * @param clientInfo client info
     */
    public static void init(@NonNull Context context, @NonNull ClientInfo clientInfo) {
        // Reads the app id from the R.string.app_id resource; this overload always passes
        // debuggable as false.
        String appId = context.getString(R.string.app_id);
        init(context, appId, clientInfo, false);
    }

    public static void init(@NonNull Context context, @NonNull ClientInfo clientInfo,
                            boolean debuggable) {
        String appId = context.getString(R.string.app_id);
        init(context, appId, clientInfo, debuggable);
    }

    public static void init(@NonNull Context context, @NonNull String appId,
                            @NonNull ClientInfo clientInfo, boolean debuggable) {
        // Only the first call constructs the provider, so later calls keep the first appId,
        // clientInfo and debuggable but still repeat the restore step below.
        if (instance == null) {
            instance = new XflagAccountProvider(context, appId, clientInfo, debuggable);
        }
        XflagAccountProvider provider = instance;
        // When an account app exists, saved preferences are not read; the token is fetched with no
        // caller callback, so only provider.account changes on success, and nothing is fetched
        // without GET_ACCOUNTS.
        if (AuthAppTokenProvider.hasAccountApp()) {
            if (ActivityCompat.checkSelfPermission(provider.appContext,
                    Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                provider.authAppProvider.fetchExistingToken(
                        new AccountProviderCallback(provider));
            }
        } else if (provider.preferences.hasAccountToken()) {
            // restore the saved account
            provider.account = provider.preferences.hasAccountToken() ? XflagAccount.fromJson(
                    provider.preferences.getAccountToken()) : null;
        }
    }

    public final ClientInfo getClientInfo() {
        return clientInfo;
    }

    /**
     * Every outcome reaches the caller through AccountProviderCallback, so success also updates
     * the provider's account.
     */
    public final void login2(Activity activity, AuthenticatorCallback callback) {
        if (AuthAppTokenProvider.hasAccountApp()) {
            authAppProvider.login(activity,
                    new AccountProviderCallback(this, callback));
        } else {
            AuthenticatorCallback c =
                    new AccountProviderCallback(this, callback);
            // A second call while one is pending fails at once with code 124 and leaves the first
            // login untouched.
            if (this.pendingCallback != null) {
                c.onFail(
                        new XflagTokenException(124,
                                "do not call login() concurrently"));
            } else {
                this.pendingCallback = c;

                Intent intent = LoginActivity.createLoginIntent(activity, clientInfo.getClientId(),
                        appId);
                // The code is stored so that onActivityResult can recognise this login's result.
                int rc = 7000;
                this.requestCode = rc;
                activity.startActivityForResult(intent, rc);
            }
        }
    }

    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for other request codes so the host can handle them itself.
        if (this.requestCode != requestCode) return false;

        Log.v(TAG, "result code:" + resultCode);

        // The callback is taken and cleared before dispatch, so a new login may start even from
        // inside the callback.
        AuthenticatorCallback callback = this.pendingCallback;
        this.pendingCallback = null;
        // The account JSON arrives in the authState extra and is persisted before the callback
        // sees it.
        if (resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("authState")) {
                account = XflagAccount.fromJson(data.getStringExtra("authState"));
                // The parsed account is serialized again with GSON, so the saved string has the
                // form that init later restores through fromJson.
                preferences.saveAccountToken(XflagGson.GSON.toJson(account));
                if (callback != null) callback.onSuccess(account);
            } else {
                // RESULT_OK without an authState extra is reported as failure code 125.
                if (callback != null)
                    callback.onFail(
                            new XflagTokenException(125,
                                    "response null"));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) callback.onCancel();
        } else {
            if (callback != null) {
                // For any other result code, error_code defaults to 1 when the extra is absent.
                int errCode = data.getIntExtra("error_code", 1);
                String errMessage = data.getStringExtra("error_message");
                callback.onFail(new XflagTokenException(errCode, errMessage));
            }
        }
        return true;
    }

    public final XflagAccount getAccount() {
        return account;
    }

    public final void logout() {
        clearAccount();
    }

    /**
     * Package-private; ManagedAccountApiCallback calls it on error code 104 and logout calls it,
     * clearing both memory and saved preferences.
     */
    final void clearAccount() {
        account = null;
        preferences.clearAccountToken();
    }

    public final OkHttpClient getHttpClient() {
        return httpClient;
    }

    public final Locale getLocale() {
        // Falls back to the device default locale while no locale has been set.
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * Wraps an optional caller callback; onCancel and onFail only forward, while onSuccess also
     * records the account.
     */
    static class AccountProviderCallback implements AuthenticatorCallback {
        final XflagAccountProvider provider;
        private final AuthenticatorCallback callback;

        public AccountProviderCallback(XflagAccountProvider provider) {
            this(provider, null);
        }

        public AccountProviderCallback(XflagAccountProvider provider,
                AuthenticatorCallback pendingCallback) {
            this.provider = provider;
            callback = pendingCallback;
        }

        @Override
        public void onCancel() {
            if (this.callback != null) {
                this.callback.onCancel();
            }
        }

        @Override
        public void onFail(XflagTokenException error) {
            if (this.callback != null) {
                this.callback.onFail(error);
            }
        }

        @Override
        public void onSuccess(XflagAccount account) {
            // The account is stored first, so getAccount already returns it inside the forwarded
            // callback.
            this.provider.account = account;
            if (this.callback != null) {
                this.callback.onSuccess(account);
            }
        }
    }

    public interface AuthenticatorCallback {
        void onCancel();

        void onFail(XflagTokenException exception);

        void onSuccess(XflagAccount account);
    }

    /**
     * clientId is sent to LoginActivity; the secret array is returned as passed in.
     */
    public static class ClientInfo {
        private final String clientId;
        private final byte[] secret;

        public ClientInfo(@NonNull String clientId, @NonNull byte[] secret) {
            this.clientId = clientId;
            this.secret = secret;
        }

        public final String getClientId() {
            return this.clientId;
        }

        public final byte[] getSecret() {
            return this.secret;
        }
    }
}
