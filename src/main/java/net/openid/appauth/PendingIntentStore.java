/*
 * A single process-wide store, created lazily under a lock, that pairs each authorization request
 * with its completion intent under the request's state string. Both lookups remove what they
 * return, so a second call with the same state gives null. Adding a request whose state is already
 * present overwrites the earlier pair.
 */
package net.openid.appauth;

import android.app.PendingIntent;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each authorization request and its completion intent by the request's state until the
 * redirect takes them back, once each.
 */
class PendingIntentStore {

    private static PendingIntentStore instance;

    private final Map<String, AuthorizationRequest> requests = new HashMap<>();
    private final Map<String, PendingIntent> pendingIntents = new HashMap<>();

    private PendingIntentStore() {
    }

    public static synchronized PendingIntentStore getInstance() {
        if (instance == null) {
            instance = new PendingIntentStore();
        }
        return instance;
    }

    public synchronized void addPendingIntent(AuthorizationRequest request, PendingIntent intent) {
        requests.put(request.state, request);
        pendingIntents.put(request.state, intent);
    }

    public synchronized AuthorizationRequest getOriginalRequest(String state) {
        return requests.remove(state);
    }

    public synchronized PendingIntent getPendingIntent(String state) {
        return pendingIntents.remove(state);
    }
}
