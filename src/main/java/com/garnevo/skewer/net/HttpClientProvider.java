package com.garnevo.skewer.net;

import okhttp3.OkHttpClient;

/**
 * One OkHttpClient for the SDK, so that every client derived with newBuilder() shares its
 * connection pool and dispatcher.
 */
public final class HttpClientProvider {

    private static OkHttpClient sharedClient;

    private HttpClientProvider() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single client.
     */
    public static synchronized OkHttpClient getSharedHttpClient() {
        if (sharedClient == null) {
            sharedClient = new OkHttpClient();
        }
        return sharedClient;
    }
}
