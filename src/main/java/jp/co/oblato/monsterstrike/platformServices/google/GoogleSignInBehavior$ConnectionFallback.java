package jp.co.oblato.monsterstrike.platformServices.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

class ConnectionFallback {

    private final Activity activity;
    final GoogleSignInBehavior CONNECTION;

    public ConnectionFallback(
            @NonNull final GoogleSignInBehavior googleConnection,
            @NonNull final Activity parentActivity) {
        CONNECTION = googleConnection;
        activity = parentActivity;
    }

    /**
     * Runs at most once per attempt: the finally block always clears the owner's fallback, so a
     * repeated failure is reported rather than resolved again.
     */
    final void resolveFailure(
            @NonNull final ConnectionResult connectionResult) {
        try {
            // With no resolution, only an error dialog is shown; a null dialog means nothing is
            // shown.
            if (!connectionResult.hasResolution()) {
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
            CONNECTION.fallback = null;
        }
    }

}
