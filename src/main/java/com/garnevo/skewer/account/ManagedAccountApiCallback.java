package com.garnevo.skewer.account;

import android.support.annotation.CallSuper;
import android.support.annotation.Keep;

import com.garnevo.skewer.net.ApiCallback;
import com.garnevo.skewer.token.XflagTokenException;

import retrofit2.Call;

/**
 * A subclass of ApiCallback that enforces signing out if account errors.
 */
@Keep
public abstract class ManagedAccountApiCallback<T> extends ApiCallback<T> {
    private static final String TAG = ManagedAccountApiCallback.class.getSimpleName();

    @CallSuper
    @Override
    public void onError(Call<T> call, XflagTokenException error) {
        // Only error code 104 drops the stored account; every other error leaves it untouched.
        if (error != null && error.getErrorCode() == 104) {
            // clear the stored account on error code 104
            try {
                XflagAccountProvider.getInstance().clearAccount();
            } catch (IllegalStateException ignored) {
            }
        }
    }
}
