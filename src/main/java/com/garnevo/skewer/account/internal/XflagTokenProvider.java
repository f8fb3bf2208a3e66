package com.garnevo.skewer.account.internal;

import android.support.annotation.NonNull;

import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.token.XflagTokenException;

/**
 * Marker type; its only contract is the nested callback.
 */
public interface XflagTokenProvider {

    /**
     * Receives the outcome of a token request: exactly one of the two methods is expected per request.
     */
    public interface Callback {
        void onSuccess(@NonNull XflagAccount xflagAccount);

        void onFailure(@NonNull XflagTokenException e);
    }
}
