/*
 * Moves backup bytes to and from a storage URL with blocking OkHttp calls and checks integrity by
 * MD5 in both directions. Each transfer makes at most three attempts. HTTP results and I/O errors
 * become XflagBackupException codes; codes 203 and 206 lead to another attempt, and any other code
 * is thrown at once. Upload retries in a loop, download through recursion in downloadWithRetry,
 * and both throw the last exception when attempts run out.
 */
package com.garnevo.skewer.backup;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.ByteString;

@Keep
public class CloudStorage {

    private final static String TAG = CloudStorage.class.getSimpleName();
    private OkHttpClient client;

    private final static MediaType mediaType = MediaType.parse("application/octet-stream");

    public CloudStorage(@NonNull OkHttpClient httpClient) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Built from the given client, so the timeouts quoted in the error messages are that
        // client's.
        client = httpClient.newBuilder().addInterceptor(loggingInterceptor).build();
    }

    /**
     * 203 covers checksum mismatch, HTTP 400 on upload and plain I/O errors, and 206 is HTTP 500.
     * Timeouts (204), 404 (201), 403 (205) and unmapped statuses (1) are final.
     */
    private static boolean isRetryable(XflagBackupException e) {
        return e.getErrorCode() == 203
                || e.getErrorCode() == 206;
    }

    public final void upload(@NonNull String url, @NonNull final byte[] bytes) throws XflagBackupException {
        XflagBackupException exception = new XflagBackupException(1, "uninitialize error");
        // i runs 0, 1, 2, so there are three attempts before the last exception is thrown.
        for (int i = 0; i <= 2; ++i) {
            try {
                // Rebuilt on each attempt; the Content-MD5 header is the base64 MD5 of these same
                // bytes.
                RequestBody body = RequestBody.create(mediaType, bytes);
                Request request = new Request.Builder()
                        .url(url)
                        .put(body)
                        .addHeader("Content-MD5", ByteString.of(bytes).md5().base64())
                        .build();

                Response response = null;
                try {
                    response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        return;
                    }

                    if (response.code() == 400) {
                        throw new XflagBackupException(203, "upload signature validation is failed");
                    } else if (response.code() == 403) {
                        throw new XflagBackupException(205, "forbidden access to S3");
                    } else if (response.code() == 500) {
                        throw new XflagBackupException(206, "S3 returns Internal Server Error");
                    }

                    throw new XflagBackupException(1, "no handled http status: " + response.code());
                } catch (SocketTimeoutException e) {
                    // Reached for timeouts only because this catch precedes the IOException one
                    // (SocketTimeoutException is an IOException); 204 is not retried.
                    throw new XflagBackupException(204, "upload timeout. current timeout millis: " + client.writeTimeoutMillis());
                } catch (IOException e) {
                    throw new XflagBackupException(203, e);
                } finally {
                    // Closes the response on every path, thrown ones included, before the outer
                    // catch decides on a retry.
                    if (response != null) response.close();
                }
            } catch (XflagBackupException e) {
                exception = e;
                if (!isRetryable(e)) {
                    throw exception;
                }
            }
        }
        throw exception;
    }

    public final byte[] download(@NonNull String url) throws XflagBackupException {
        XflagBackupException exception = new XflagBackupException(1, "uninitialize error");
        return downloadWithRetry(0, exception, url);
    }

    /**
     * The counter goes 0, 1, 2; at 3 the last retryable exception is thrown, so download also
     * tries three times.
     */
    private byte[] downloadWithRetry(int retry, @NonNull XflagBackupException exception, @NonNull String url) throws XflagBackupException {
        if (retry <= 2) {
            try {
                return downloadOnce(url);
            } catch (XflagBackupException e) {
                exception = e;
                if (!isRetryable(e)) {
                    throw exception;
                }
            }
            return downloadWithRetry(retry + 1, exception, url);
        } else {
            throw exception;
        }
    }

    @VisibleForTesting
    private byte[] downloadOnce(@NonNull String url) throws XflagBackupException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                byte[] bytes =  response.body().bytes();

                // The ETag is expected to be the quoted hex MD5 of the body; a missing header
                // defaults to empty, fails the check and gives 203.
                String etag = response.header("ETag", "");
                // For a 34-character ETag (a quote, 32 hex digits, a quote), substring(1, 33)
                // keeps the 32 digits.
                String md5 = etag.length() <= 33 ? "" /* 32 (md5 length) + 2 (quotations) - 1 */ : etag.substring(1, 33);
                // A hex MD5 always has 32 characters, so an empty md5 never matches and the
                // download is rejected as corrupt.
                if (bytes == null || !ByteString.of(bytes).md5().hex().equals(md5)) {
                    throw new XflagBackupException(203, "download signature validation is failed");
                }

                return bytes;
            }

            // 206 here is retried, while a 404 below is final.
            if (response.code() == 500) {
                throw new XflagBackupException(206, "S3 returns Internal Server Error");
            }

            if (response.code() == 404) {
                throw new XflagBackupException(201, "backup data is not found");
            }

            throw new XflagBackupException(1, "no handleded S3 status: " + response.code());
        } catch (SocketTimeoutException e) {
            // Same catch order as upload; it reports the read timeout, for example 10000 ms with
            // the client from Backup.
            throw new XflagBackupException(204, "download timeout. current timeout millis:" + client.readTimeoutMillis());
        } catch (IOException e) {
            throw new XflagBackupException(203, e);
        } finally {
            if (response != null) response.close();
        }
    }
}
