/*
 * Finishes a getAuthToken request by invalidating the returned token in the AccountManager cache
 * for "com.garnevo.auth.account", so the next request fetches a new one; failures are only logged.
 */
package com.garnevo.skewer.account.internal;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.garnevo.skewer.util.Liblog;

import java.io.IOException;

class LogoutCallback implements AccountManagerCallback<Bundle> {
    /**
     * Must be set before run is called; its AccountManager does the invalidation.
     */
    AuthAppTokenProvider provider;

    @Override
    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
        try {
            Bundle accountBundle = accountManagerFuture.getResult();
            String jwt = accountBundle.getString(AccountManager.KEY_AUTHTOKEN);
            this.provider.accountManager.invalidateAuthToken("com.garnevo.auth.account", jwt);
        } catch (OperationCanceledException | IOException | AuthenticatorException e) {
            Liblog.w(AuthAppTokenProvider.TAG, "logout fail", e);
        }
    }
}
