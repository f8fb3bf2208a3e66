package com.garnevo.skewer.backup;

import android.support.annotation.NonNull;

import com.garnevo.skewer.account.XflagAuthHeaderInterceptor;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.net.Environment;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Builds the API on a derived client that adds auth headers and logging, leaving the caller's
 * client unchanged.
 */
public class BackupApi$Builder {
    private final OkHttpClient client;

    public BackupApi$Builder(@NonNull OkHttpClient okhttpclient)
    {
        client = okhttpclient;
    }

    public final BackupApi build()
    {
        HttpLoggingInterceptor httploggingInterceptor = new HttpLoggingInterceptor();
        // BASIC keeps the auth header and the signed storage URLs out of the log
        httploggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // The auth interceptor is added before logging, so the logged request already carries the
        // header.
        OkHttpClient okhttpclient = client.newBuilder().addInterceptor(new XflagAuthHeaderInterceptor()).addInterceptor(httploggingInterceptor).build();

        // Callbacks run on OkHttp's dispatcher threads, which allows the blocking storage transfer
        // inside them.
        return (new Retrofit.Builder()).client(okhttpclient).baseUrl(Environment.getApiEndpoint()).addConverterFactory(XflagGson.getConverterFactory()).callbackExecutor(okhttpclient.dispatcher().executorService()).build().create(com.garnevo.skewer.backup.BackupApi.class);
    }
}
