package com.garnevo.skewer.account.internal;

import android.app.PendingIntent;
import android.support.annotation.NonNull;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;

public interface ChromeTokenProvider$ChromeTokenCallback extends XflagTokenProvider$Callback {
    /**
     * Must return an intent that brings the result of the browser flow back to the app.
     */
    PendingIntent createCompletionIntent(@NonNull AuthorizationRequest request, @NonNull AuthState authState);
}
