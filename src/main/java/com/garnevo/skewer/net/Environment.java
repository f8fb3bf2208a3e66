package com.garnevo.skewer.net;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

/**
 * The servers the SDK talks to. The system property "skewer.server" (a base URL such as
 * http://127.0.0.1:8080) points every endpoint at that server instead, whichever Endpoint is set.
 */
@Keep
public final class Environment {

    public enum Endpoint {
        STAGING("https://account-stg.example.com", "https://api-stg.example.com"),
        PRODUCTION("https://account.example.com", "https://api.example.com");

        final String accountServer;
        final String apiServer;

        Endpoint(String accountServer, String apiServer) {
            this.accountServer = accountServer;
            this.apiServer = apiServer;
        }
    }

    /**
     * Read on every endpoint call, so setEndpoint changes only URLs built after it.
     */
    private static Endpoint endpoint = Endpoint.PRODUCTION;

    private Environment() {
    }

    public static void setEndpoint(@NonNull Endpoint endpoint) {
        Environment.endpoint = endpoint;
    }

    public static String getAuthEndpoint() {
        return server(endpoint.accountServer) + "/oauth2/auth";
    }

    public static String getTokenEndpoint() {
        return server(endpoint.accountServer) + "/oauth2/token";
    }

    public static String getApiEndpoint() {
        // Retrofit needs a base URL that ends in a slash.
        return server(endpoint.apiServer) + "/";
    }

    private static String server(String server) {
        // Read on each call; the paths are still appended, and one server then serves both account
        // and API.
        String setting = System.getProperty("skewer.server");
        return setting != null ? setting : server;
    }
}
