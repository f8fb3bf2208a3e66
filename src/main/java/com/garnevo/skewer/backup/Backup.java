/*
 * Runs a two-step backup. An asynchronous backup API call returns a storage URL in a BackupUrl,
 * and the matching inner callback then downloads from or uploads to that URL through CloudStorage
 * and reports to the caller's DownloadCallback or UploadCallback. The API call uses the shared
 * client, while the storage transfer uses this instance's httpClient with its own timeouts. Each
 * failure path reaches the caller through onFail as an XflagException whose code tells which step
 * failed.
 */
package com.garnevo.skewer.backup;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.garnevo.skewer.account.ManagedAccountApiCallback;
import com.garnevo.skewer.net.HttpClientProvider;
import com.garnevo.skewer.token.XflagTokenException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import okio.ByteString;

import retrofit2.Call;
import retrofit2.Response;

@Keep
public class Backup {

    /**
     * Passed to CloudStorage by both inner callbacks; it is derived from the shared client, so it
     * keeps that client's settings apart from the two timeouts.
     */
    final OkHttpClient httpClient;

    public Backup() {
        // Read 10 s, write 30 s. These are the values CloudStorage reports in its timeout
        // messages, for example 30000 ms for a slow upload.
        httpClient = HttpClientProvider.getSharedHttpClient()
                .newBuilder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @NonNull
    private static BackupApi createApi() {
        // A fresh BackupApi is built per call on the shared client, without this instance's
        // timeouts; the builder adds the auth header.
        return new BackupApi.Builder(HttpClientProvider.getSharedHttpClient())
                .build();
    }

    public final void download(@NonNull final DownloadCallback callback) {
        BackupApi api = createApi();
        Call<BackupUrl> call = api.getDownloadURL();

        // Returns at once; the result arrives later through the callback on an OkHttp dispatcher
        // thread.
        call.enqueue(new DownloadUrlCallback(this, callback));
    }

    public final void upload(@NonNull final byte[] bytes, @NonNull final String userId, @NonNull final UploadCallback callback) {
        // Checked before any network call, so an empty id throws synchronously instead of reaching
        // onFail.
        if (userId.isEmpty()) {
            throw new IllegalArgumentException("gameUserId must not be empty");
        }

        BackupApi api = createApi();
        // The same base64 MD5 of the payload is sent here as content_md5 and later by CloudStorage
        // as the Content-MD5 header.
        Call<BackupUrl> call = api.getUploadURL(userId, ByteString.of(bytes).md5().base64());

        call.enqueue(new UploadUrlCallback(this, bytes, callback));
    }

    /**
     * Second step of download: turns the API reply into a storage GET and routes each failure path
     * to onFail.
     */
    static class DownloadUrlCallback extends ManagedAccountApiCallback<BackupUrl> {
        final Backup backup;
        final DownloadCallback callback;

        DownloadUrlCallback(Backup backup, DownloadCallback downloadcallback)
        {
            super();
            this.backup = backup;
            callback = downloadcallback;
        }

        @Override
        public final void onError(Call<BackupUrl> call, XflagTokenException xflagtokenexception)
        {
            // The superclass handler runs first, then the caller gets the token exception
            // unchanged.
            super.onError(call, xflagtokenexception);
            callback.onFail(xflagtokenexception);
        }

        @Override
        public final void onResponse(Response<BackupUrl> response)
        {
            // Runs on the dispatcher executor set in BackupApi.Builder, so the blocking transfer
            // and its retries stay off the caller's thread.
            CloudStorage cloudstorage = new CloudStorage(backup.httpClient);
            try
            {
                byte[] data = cloudstorage.download(response.body().requestUrl);
                callback.onSuccess(data);
                return;
            }
            catch (XflagBackupException xflagbackupexception)
            {
                callback.onFail(xflagbackupexception);
                return;
            }
        }

        @Override
        public final void onErrorResponse(Response<BackupUrl> response)
        {
            // Code 202 marks a non-success reply from the API; for example, HTTP 503 gives "api
            // server returns 503".
            callback.onFail(new XflagBackupException(202, (new StringBuilder()).append("api server returns ").append(response.code()).toString()));
        }

        @Override
        public void onFailure(Call<BackupUrl> call, Throwable throwable)
        {
            // Network I/O failures become code 2 with a fixed message; any other throwable becomes
            // code 1 wrapping the original.
            if (throwable instanceof IOException)
            {
                callback.onFail(new XflagBackupException(2, "cannot call backup api"));
                return;
            } else
            {
                callback.onFail(new XflagBackupException(1, throwable));
                return;
            }
        }
    }

    /**
     * Same flow as DownloadUrlCallback, but it holds the payload so the storage PUT sends the
     * bytes whose MD5 was given to the API.
     */
    static class UploadUrlCallback extends ManagedAccountApiCallback<BackupUrl> {
        final Backup backup;
        final byte bytes[];
        final UploadCallback callback;

        UploadUrlCallback(Backup backup, byte[] data, UploadCallback uploadcallback)
        {
            super();
            this.backup = backup;
            bytes = data;
            callback = uploadcallback;
        }

        @Override
        public final void onError(Call<BackupUrl> call, XflagTokenException xflagtokenexception)
        {
            super.onError(call, xflagtokenexception);
            callback.onFail(xflagtokenexception);
        }

        @Override
        public final void onResponse(Response<BackupUrl> response)
        {
            CloudStorage cloudstorage = new CloudStorage(backup.httpClient);
            try
            {
                cloudstorage.upload(response.body().requestUrl, bytes);
                callback.onSuccess();
                return;
            }
            catch (XflagBackupException xflagbackupexception)
            {
                callback.onFail(xflagbackupexception);
                return;
            }
        }

        @Override
        public final void onErrorResponse(Response<BackupUrl> response)
        {
            callback.onFail(new XflagBackupException(202, (new StringBuilder()).append("api server returns ").append(response.code()).toString()));
        }

        @Override
        public void onFailure(Call<BackupUrl> call, Throwable throwable)
        {
            if (throwable instanceof IOException)
            {
                callback.onFail(new XflagBackupException(2, "cannot call backup api"));
                return;
            } else
            {
                callback.onFail(new XflagBackupException(1, throwable));
                return;
            }
        }
    }
}
