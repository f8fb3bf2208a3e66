package com.garnevo.skewer.net;

import android.support.annotation.Keep;

import com.garnevo.skewer.token.XflagTokenException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sorts the answers of an SDK API call: a success goes to onResponse(response), a 401 (the
 * account or its token was refused) to onError with the error the body carries, any other HTTP
 * error to onErrorResponse, and a call that got no answer to onFailure.
 */
@Keep
public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * Final so subclasses cannot bypass the sorting; they implement the three abstract hooks
     * instead.
     */
    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onResponse(response);
        } else if (response.code() == 401) {
            // Only a 401 body is parsed; reading it consumes the error body.
            onError(call, XflagTokenException.fromErrorResponse(response.errorBody()));
        } else {
            onErrorResponse(response);
        }
    }

    public abstract void onResponse(Response<T> response);

    public abstract void onError(Call<T> call, XflagTokenException error);

    public abstract void onErrorResponse(Response<T> response);
}
