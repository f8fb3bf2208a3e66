/*
 * Hosts one browser sign-in and returns its outcome as an activity result. onCreate builds a
 * ChromeTokenProvider from XflagAccountProvider's client info and HTTP client and from the
 * redirect scheme in the launch intent. onStart then works as a small state machine driven by
 * flowStarted and the "authorized" extra. On first launch it starts the browser flow; the
 * completion intent that comes back through onNewIntent has its code exchanged; returning without
 * that extra cancels. The shared tokenCallback builds the completion intent and ends the activity
 * with RESULT_OK or -2 plus error extras.
 */
package com.garnevo.skewer.account.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.garnevo.skewer.account.R;
import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.token.XflagTokenException;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

public class LoginActivity extends AppCompatActivity {

    static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Set after startAuth and cleared in finish; it tells a first start apart from a return to
     * this activity.
     */
    private boolean flowStarted;
    private String redirectScheme;
    private String clientId;
    private ChromeTokenProvider chromeTokenProvider;
    private XflagAccountProvider accountProvider;

    /**
     * Create intent of LoginActivity
     *
     * @param context      context
     * @param clientId     client id
     * @param redirectUrl  scheme used to build the redirect uri
     * @return intent of activity
     */
    public static Intent createLoginIntent(@NonNull Context context,
                                           @NonNull String clientId,
                                           @NonNull String redirectUrl) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("redirectScheme", redirectUrl);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        this.flowStarted = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null) {
            this.redirectScheme = intent.getStringExtra("redirectScheme");
            this.clientId = intent.getStringExtra("clientId");
        }
        this.accountProvider = XflagAccountProvider.getInstance();

        try {
            ChromeTokenProvider.Builder chromeTokenBuilder = new ChromeTokenProvider.Builder(this)
                    .setClientInfo(this.accountProvider.getClientInfo())
                    .setRedirectScheme(this.redirectScheme);
            int toolbarColor = R.color.a;
            ChromeTokenProvider.Builder builder = chromeTokenBuilder
                    .setToolbarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? this.getColor(toolbarColor) : this.getResources().getColor(toolbarColor))
                    .setHttpClient(this.accountProvider.getHttpClient());
            this.chromeTokenProvider = new ChromeTokenProvider(builder);
        } catch (XflagTokenException ex) {
            // A failed Builder ends the activity at once with an error result and leaves
            // chromeTokenProvider null, which onDestroy checks for.
            this.tokenCallback.onFailure(ex);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.chromeTokenProvider != null) {
            chromeTokenProvider.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the intent. The completion intent arrives while the browser covers this
        // activity, so the onStart that follows reads it.
        this.setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = this.getIntent();

        // Coming back to the front without the "authorized" extra after the flow has started means
        // the browser was left without finishing, so the result is RESULT_CANCELED.
        if (this.flowStarted && !intent.getBooleanExtra("authorized", false)) {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        } else if (!intent.getBooleanExtra("authorized", false) && !this.flowStarted) {
            this.chromeTokenProvider.startAuth(this.tokenCallback);
            this.flowStarted = true;
        } else {
            // An "authorized" intent carries either an AuthorizationResponse, which is exchanged
            // for tokens, or an AuthorizationException saying why authorization failed.
            AuthorizationResponse resp = AuthorizationResponse.fromIntent(intent);
            if (resp != null) {
                this.chromeTokenProvider.handleAuthorizationResponse(resp, this.tokenCallback);
            } else {
                AuthorizationException ex = AuthorizationException.fromIntent(intent);
                if (ex != null) {
                    Log.v(TAG, "code response:" + ex.getLocalizedMessage());
                }

                String redirectUrl = intent.getStringExtra("url");
                // When the error is "external_browser" and a "url" extra is present, that URL
                // opens in a browser and the activity still ends with code 106; every other case
                // ends with 125.
                if (redirectUrl != null && !redirectUrl.isEmpty() && ex != null && ex.error != null && ex.error.equals("external_browser")) {
                    // ブラウザ側で認証を終わらせる
                    this.startActivity(this.chromeTokenProvider.getBrowserSupport().createBrowserIntent(Uri.parse(redirectUrl)));
                    tokenCallback.onFailure(new XflagTokenException(106, ex));
                } else {
                    this.tokenCallback.onFailure(new XflagTokenException(125, ex));
                }
                this.finish();
            }
        }
    }

    private ChromeTokenProvider.ChromeTokenCallback tokenCallback = new ChromeTokenProvider.ChromeTokenCallback() {
        @Override
        public final PendingIntent createCompletionIntent(@NonNull AuthorizationRequest request, @NonNull AuthState authState) {
            Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
            intent.putExtra("authState", authState.jsonSerialize().toString());
            intent.putExtra("authorized", true);
            // SINGLE_TOP together with CLEAR_TOP brings back the existing instance through
            // onNewIntent instead of creating a new one, so flowStarted is kept.
            int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | 67108864;
            intent.setFlags(flags);
            // The request's hash code is used as the request code, which keeps PendingIntents for
            // different requests apart.
            PendingIntent pendingIntent = PendingIntent.getActivity(LoginActivity.this, request.hashCode(), intent, 0);
            return pendingIntent;
        }

        @Override
        public final void onSuccess(XflagAccount account) {
            Intent resultIntent = new Intent();
            // The account goes back as Gson JSON under "authState", the same key the completion
            // intent uses for the serialized AuthState.
            String json = XflagGson.GSON.toJson(account);
            resultIntent.putExtra("authState", json);
            LoginActivity.this.setResult(Activity.RESULT_OK, resultIntent);
            LoginActivity.this.finish();
        }

        @Override
        public final void onFailure(XflagTokenException ex) {
            Intent i = new Intent();
            i.putExtra("error_code", ex.getErrorCode());
            i.putExtra("error_message", ex.getMessage());
            // The -2 result code, with "error_code" and "error_message" extras, marks failure for
            // the caller, distinct from RESULT_OK and RESULT_CANCELED.
            LoginActivity.this.setResult(-2, i);
            LoginActivity.this.finish();
        }
    };
}
