/*
 * Drives Google Play Games sign-in through a GoogleApiClient. startSignIn connects and keeps a
 * ConnectionFallback tied to the calling activity. A failed connect either shows an error dialog
 * or starts a resolution screen with request code 9001, whose result comes back through
 * handleActivityResult and retries the connect. Success stores a signed-in flag in the preference
 * helper and reports the player id through MSGooglePlayUtils.finishedWithAuth, and an unresolved
 * failure reports false. The fallback field is shared with the nested class and is cleared on
 * success or after one resolveFailure, so each attempt gets at most one resolution.
 */
package jp.co.oblato.monsterstrike.platformServices.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import jp.co.oblato.monsterstrike.googleplay.GamePreferenceHelper;
import jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils;
import jp.co.oblato.monsterstrike.platformServices.SignInBehavior;

public class GoogleSignInBehavior
        implements
        ConnectionCallbacks,
        OnConnectionFailedListener,
        SignInBehavior {

    final GoogleApiClient API_CLIENT;

    @NonNull
    final GamePreferenceHelper PREF_HELPER;

    /**
     * Package-private so ConnectionFallback can clear it; it is null whenever no sign-in attempt
     * is waiting for a resolution.
     */
    ConnectionFallback fallback;

    private static final String logTag = GoogleSignInBehavior.class
            .getSimpleName();

    private GoogleSignInBehavior(
            @NonNull final GoogleApiClient googleApiClient,
            @NonNull final GamePreferenceHelper preferenceHelper) {
        API_CLIENT = googleApiClient;
        PREF_HELPER = preferenceHelper;
    }

    /**
     * @param googleApiClient
     *            ここでは接続を行わない。
     */
    public static GoogleSignInBehavior getInstance(
            @NonNull final GoogleApiClient googleApiClient,
            @NonNull final GamePreferenceHelper preferenceHelper) {

        final GoogleSignInBehavior connection = new GoogleSignInBehavior(
                googleApiClient, preferenceHelper);

        // Listeners are registered only while the client is not yet connected, so an instance
        // built on an already connected client gets no callbacks from it.
        if (!connection.API_CLIENT.isConnected()) {

            connection.API_CLIENT
                    .registerConnectionFailedListener(connection);
            connection.API_CLIENT.registerConnectionCallbacks(connection);

        }
        return connection;
    }

    @Override
    public final void connect() {
        // When connected, this signs out of Games and, once that result arrives, clears the stored
        // flag and disconnects; on a disconnected client it does nothing.
        if (API_CLIENT.isConnected()) {
            Games.signOut(API_CLIENT).setResultCallback(
                    new ResultCallback<Status>() {

                        @Override
                        public void onResult(Status status) {
                            PREF_HELPER.setSignedInStatus(false);
                            API_CLIENT.disconnect();
                        }
                    });
        }

    }

    @Override
    public final void startSignIn(@NonNull final Activity parentActivity) {
        // Each attempt gets a new fallback holding this activity, which is used later for the
        // error dialog or resolution screen.
        if (!API_CLIENT.isConnected()) {
            fallback = new ConnectionFallback(
                    this,
                    parentActivity);
            API_CLIENT.connect();
        }
    }

    @Override
    public final boolean handleActivityResult(final int requestCode,
                                              final int resultCode) {
        switch (requestCode) {
            // request code of the sign-in resolution, apart from the achievements screen's 5001
            case 9001:
                if (resultCode == Activity.RESULT_OK) {
                    // resolveFailure has already cleared the fallback, so if this retry fails too,
                    // the failure is reported rather than resolved again.
                    API_CLIENT.connect();
                } else {
                    MSGooglePlayUtils.finishedWithAuth(false, null);
                }
                // Returning true tells the caller this result was consumed; any other code,
                // including 9002 from the error dialog, is left to the caller.
                return true;
            default:
                return false;
        }
    }

    @Override
    public final boolean isSignedIn() {
        // This is the live connection state, unlike isAvailable, which reads the stored flag set
        // in onConnected and cleared after sign-out.
        return API_CLIENT.isConnected();
    }

    @Override
    public final boolean isAvailable() {
        return PREF_HELPER.isSignedInStatus();
    }

    @Override
    public void close() {
        // This undoes the registration done in getInstance, so the instance receives no further
        // callbacks from the client.
        API_CLIENT.disconnect();
        API_CLIENT.unregisterConnectionCallbacks(this);
        API_CLIENT.unregisterConnectionFailedListener(this);
    }

    @NonNull
    @Override
    public final String getPlayerId() {
        // The empty string keeps the NonNull contract and avoids querying Games on a disconnected
        // client.
        return !API_CLIENT.isConnected() ? "" : Games.Players
                .getCurrentPlayer(API_CLIENT).getPlayerId();
    }

    @NonNull
    @Override
    public final String getPlayerName() {
        return !API_CLIENT.isConnected() ? ""
                : Games.Players.getCurrentPlayer(API_CLIENT).getDisplayName();
    }

    @Override
    public void onConnected(@Nullable final Bundle connectionHint) {
        // Clearing the fallback means a later failure is reported instead of resolved against an
        // activity from an earlier attempt.
        fallback = null;
        PREF_HELPER.setSignedInStatus(true);
        MSGooglePlayUtils.finishedWithAuth(true, getPlayerId());
    }

    @Override
    public void onConnectionSuspended(final int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
        // With no fallback, whether a previous attempt already ran it or none was set, the failure
        // is reported; getPlayerId yields an empty string here when disconnected.
        if (fallback == null) {
            MSGooglePlayUtils.finishedWithAuth(false, getPlayerId());
        } else {
            fallback.resolveFailure(connectionResult);
        }
    }

    static class ConnectionFallback {

        private final Activity activity;
        final GoogleSignInBehavior CONNECTION;

        public ConnectionFallback(
                @NonNull final GoogleSignInBehavior googleConnection,
                @NonNull final Activity parentActivity) {
            CONNECTION = googleConnection;
            activity = parentActivity;
        }

        final void resolveFailure(
                @NonNull final ConnectionResult connectionResult) {
            try {
                if (!connectionResult.hasResolution()) {
                    // With no resolution, the error dialog is only shown and the sign-in result is
                    // never reported from this branch.
                    final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                            connectionResult.getErrorCode(), activity,
                            9002);
                    if (dialog != null) {
                        dialog.show();
                    }
                } else {
                    // same request code as checked in handleActivityResult
                    connectionResult.startResolutionForResult(activity,
                            9001);
                }

            } catch (final IntentSender.SendIntentException e) {
                // The fallback is cleared first, so this call reports the failed sign-in instead of
                // re-entering resolveFailure.
                CONNECTION.fallback = null;
                CONNECTION.onConnectionFailed(new ConnectionResult(-1, null));
            } finally {
                // This runs after every branch, including the catch, so the fallback is always
                // null once resolveFailure returns.
                CONNECTION.fallback = null;
            }
        }

    }
}
