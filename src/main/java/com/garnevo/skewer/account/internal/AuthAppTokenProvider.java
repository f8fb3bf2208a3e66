/*
 * Signs a user in through the system AccountManager, using the account type
 * "com.garnevo.auth.account" and the client id as the auth token type. login first checks that an
 * authenticator for that type is installed and, unless the check is skipped, that its package
 * passes SignatureVerifier. It then adds an account when none exists, or requests a token when
 * exactly one does. The token is a JWT, and its signature is checked with a signer built from the
 * client secret before its payload becomes an XflagAccount. Results reach the caller through the
 * AuthenticatorCallback, not as return values.
 */
package com.garnevo.skewer.account.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.account.internal.jwt.TokenUtil;
import com.garnevo.skewer.token.TokenSigner;
import com.garnevo.skewer.token.XflagTokenException;
import com.garnevo.skewer.util.SignatureVerifier;

import java.io.IOException;

/**
 * Obtains account tokens through the account app's authenticator.
 */
public class AuthAppTokenProvider {

    static final String TAG = AuthAppTokenProvider.class.getSimpleName();

    private final String clientId;
    private final boolean skipSignatureCheck;
    final AccountManager accountManager;
    final TokenSigner signer;
    private final SignatureVerifier signatureVerifier;

    public AuthAppTokenProvider(@NonNull Context context, @NonNull XflagAccountProvider.ClientInfo client, boolean skipSignatureCheck) {
        super();
        this.accountManager = AccountManager.get(context);
        this.clientId = client.getClientId();
        // Used in fetchAuthToken to check the signature of the JWT the authenticator returns.
        this.signer = new ObfuscatedSigner(client.getSecret());
        this.skipSignatureCheck = skipSignatureCheck;
        this.signatureVerifier = new SignatureVerifier(context);
    }

    public static boolean hasAccountApp() {
        return false;
    }

    public final void login(Activity activity, final XflagAccountProvider.AuthenticatorCallback callback) {
        // Stays false when no authenticator of the account type is registered, so login then fails
        // with code 120.
        boolean loginable = false;
        // Only the first authenticator registered for "com.garnevo.auth.account" is considered; the
        // loop stops there either way.
        for (AuthenticatorDescription desc : accountManager.getAuthenticatorTypes()) {
            if ("com.garnevo.auth.account".equals(desc.type)) {
                if(skipSignatureCheck) {
                    loginable = true;
                    break;
                }
                /*
                 * check signature
                 */
                loginable = signatureVerifier.verify(desc.packageName, "");
                break;
            }
        }

        if (!loginable) {
            callback.onFail(new XflagTokenException(120, "Authenticator is fake"));
            return;
        }

        // With zero accounts it goes to addAccount, whose callback calls login again so the new
        // account is found. Any other count goes to fetchAuthToken, which accepts exactly one.
        Account[] accounts = accountManager.getAccountsByType("com.garnevo.auth.account");
        if (accounts.length <= 0)
            this.addAccount(activity, callback);
        else
            fetchAuthToken(accounts, callback);
    }

    /**
     * Unlike login, this never starts account creation: with no account of the type it reports
     * onCancel, otherwise it uses the same one-account token fetch.
     */
    public final void fetchExistingToken(final XflagAccountProvider.AuthenticatorCallback callback) {
        Account[] accounts = accountManager.getAccountsByType("com.garnevo.auth.account");
        if (accounts.length <= 0) {
            callback.onCancel();
        } else {
            fetchAuthToken(accounts, callback);
        }
    }


    public final void addAccount(final Activity activity, final XflagAccountProvider.AuthenticatorCallback callback) {
        final AccountManagerCallback<Bundle> accCallback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                Log.e(TAG, "acc account callback");
                try {
                    // getResult throws if the add-account flow was cancelled or failed. Its bundle
                    // is not used, since login reads the accounts again itself.
                    accountManagerFuture.getResult();
                    login(activity, callback);
                } catch (OperationCanceledException e) {
                    callback.onCancel();
                } catch (IOException e) {
                    callback.onFail(new XflagTokenException(2, e));
                } catch (AuthenticatorException e) {
                    callback.onFail(new XflagTokenException(122, e));
                }
            }
        };

        Bundle options = new Bundle();
        Log.v(TAG, "account not found");
        // Passing the activity lets AccountManager start the authenticator's own sign-in screen;
        // with a null handler the callback runs on the main thread.
        accountManager.addAccount("com.garnevo.auth.account", clientId, null, options, activity, accCallback, null);
    }

    private void fetchAuthToken(Account[] accounts, final XflagAccountProvider.AuthenticatorCallback callback) {
        // More than one account is an error rather than a choice; the count goes into the message,
        // e.g. "account count:2".
        if (accounts.length != 1) {
            callback.onFail(new XflagTokenException(121, "account count:" + accounts.length));
            return;
        }

        Bundle options = new Bundle();
        // notifyAuthFailure is true, so if the authenticator needs user input, AccountManager
        // posts a notification and the bundle holds no token, which the null check below turns
        // into a failure.
        accountManager.getAuthToken(accounts[0], clientId, options, true, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                try {
                    Log.v(TAG, "call callBack");
                    Bundle bundle = accountManagerFuture.getResult();
                    String jwt = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    // A missing token and a failed signature check both throw a plain
                    // XflagTokenException, which the last catch passes to onFail.
                    if (jwt == null)
                        throw new XflagTokenException();

                    boolean verify = TokenUtil.verifySignature(jwt, signer);
                    if (!verify)
                        throw new XflagTokenException();

                    String payload = TokenUtil.getPayload(jwt);
                    XflagAccount account = XflagAccount.fromJson(payload);
                    callback.onSuccess(account);
                } catch (OperationCanceledException e) {
                    callback.onCancel();
                } catch (IOException e) {
                    callback.onFail(new XflagTokenException(2, e));
                } catch (AuthenticatorException e) {
                    callback.onFail(new XflagTokenException(122, e));
                } catch (XflagTokenException e) {
                    callback.onFail(e);
                }
            }
        }, null);

    }

}
