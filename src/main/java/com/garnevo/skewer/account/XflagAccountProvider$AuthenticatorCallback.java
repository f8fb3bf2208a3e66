package com.garnevo.skewer.account;

import com.garnevo.skewer.token.XflagTokenException;

/**
 * Receives exactly one of cancel, failure or success for each login attempt.
 */
public interface XflagAccountProvider$AuthenticatorCallback {
    void onCancel();

    void onFail(XflagTokenException exception);

    void onSuccess(XflagAccount account);
}
