package com.garnevo.skewer.backup;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.garnevo.skewer.net.HttpClientProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import okio.ByteString;

import retrofit2.Call;

/**
 * Fetches a signed storage URL from the backup API, then moves the bytes directly to or from that
 * URL with a client that has longer timeouts.
 */
@Keep
public class Backup {

    /**
     * Used only for the storage transfer, not for the backup API call.
     */
    final OkHttpClient httpClient;

    public Backup() {
        // Derived from the shared client so it shares its connection pool, with a 10 s read
        // timeout and a 30 s write timeout.
        httpClient = HttpClientProvider.getSharedHttpClient()
                .newBuilder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @NonNull
    private static BackupApi createApi() {
        return new BackupApi$Builder(HttpClientProvider.getSharedHttpClient())
                .build();
    }

    public final void download(@NonNull final DownloadCallback callback) {
        BackupApi api = createApi();
        Call<BackupUrl> call = api.getDownloadURL();

        call.enqueue(new Backup$1(this, callback));
    }

    public final void upload(@NonNull final byte[] bytes, @NonNull final String userId, @NonNull final UploadCallback callback) {
        // Rejected synchronously, before any network call is made.
        if (userId.isEmpty()) {
            throw new IllegalArgumentException("gameUserId must not be empty");
        }

        BackupApi api = createApi();
        // The base64 MD5 lets the server sign the URL for exactly these bytes.
        Call<BackupUrl> call = api.getUploadURL(userId, ByteString.of(bytes).md5().base64());

        call.enqueue(new Backup$2(this, bytes, callback));
    }
}
