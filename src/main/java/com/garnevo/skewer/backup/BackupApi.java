/*
 * Declares the two backup endpoints on one path, GET for the download URL and PUT for the upload
 * URL, and builds a Retrofit client for them. Builder wraps the given OkHttpClient with the auth
 * header and logging, takes the base URL from Environment, and decodes replies with the XflagGson
 * converter.
 */
package com.garnevo.skewer.backup;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import android.support.annotation.NonNull;

import com.garnevo.skewer.account.XflagAuthHeaderInterceptor;
import com.garnevo.skewer.json.XflagGson;
import com.garnevo.skewer.net.Environment;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public interface BackupApi {

    @GET("/backups/main")
    Call<BackupUrl> getDownloadURL();

    @PUT("/backups/main")
    Call<BackupUrl> getUploadURL(@Query("game_user_id") String gameUserId,
                                 @Query("content_md5") String contentMD5);

    public static class Builder {
        private final OkHttpClient client;

        public Builder(@NonNull OkHttpClient okhttpclient)
        {
            client = okhttpclient;
        }

        public final BackupApi build()
        {
            HttpLoggingInterceptor httploggingInterceptor = new HttpLoggingInterceptor();
            // BASIC keeps the auth header and the signed storage URLs out of the log
            httploggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // The auth interceptor is added first, so the logging interceptor sees requests that
            // already carry the header.
            OkHttpClient okhttpclient = client.newBuilder().addInterceptor(new XflagAuthHeaderInterceptor()).addInterceptor(httploggingInterceptor).build();

            // Callbacks run on OkHttp's dispatcher executor instead of Retrofit's default
            // main-thread executor, which lets Backup's callbacks block inside them.
            return (new Retrofit.Builder()).client(okhttpclient).baseUrl(Environment.getApiEndpoint()).addConverterFactory(XflagGson.getConverterFactory()).callbackExecutor(okhttpclient.dispatcher().executorService()).build().create(BackupApi.class);
        }
    }
}
