package com.garnevo.skewer.account;

import android.support.annotation.NonNull;

/**
 * Immutable holder of client id and secret; the secret array is kept as passed and returned as is,
 * without copying.
 */
public class XflagAccountProvider$ClientInfo {
    private final String clientId;
    private final byte[] secret;

    public XflagAccountProvider$ClientInfo(@NonNull String clientId, @NonNull byte[] secret) {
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
