package com.garnevo.skewer.account;

import com.garnevo.skewer.token.XflagTokenException;

/**
 * Stores a successful account on the provider before forwarding; cancel and failure only forward.
 * The wrapped callback may be null, as in the init path.
 */
class XflagAccountProvider$AccountProviderCallback implements XflagAccountProvider$AuthenticatorCallback {
    final XflagAccountProvider provider;
    private final XflagAccountProvider$AuthenticatorCallback callback;

    public XflagAccountProvider$AccountProviderCallback(XflagAccountProvider provider) {
        this(provider, null);
    }

    public XflagAccountProvider$AccountProviderCallback(XflagAccountProvider provider,
            XflagAccountProvider$AuthenticatorCallback pendingCallback) {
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
        this.provider.account = account;
        if (this.callback != null) {
            this.callback.onSuccess(account);
        }
    }
}
