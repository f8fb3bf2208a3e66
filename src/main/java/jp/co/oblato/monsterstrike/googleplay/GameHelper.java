package jp.co.oblato.monsterstrike.googleplay;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The game's handle on its one Play Games client, the one that the platform service signs in.
 */
public class GameHelper {

    /**
     * Passed in rather than built here; this helper only ever disconnects it.
     */
    private final GoogleApiClient apiClient;

    public GameHelper(GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Drops the connection, so that the next Play Games call has to sign in again.
     */
    public void disconnect() {
        // The helper keeps the client afterwards, so it can be reconnected.
        apiClient.disconnect();
    }
}
