/*
 * Keeps one sign-in flag in the app's private preferences file, so whether the player is signed in
 * survives restarts.
 */
package jp.co.oblato.monsterstrike.googleplay;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePreferenceHelper {
    private final Context appContext;

    public GamePreferenceHelper(Context appContext) {
        // The application context is stored instead of the caller's, so holding this helper does
        // not keep an activity alive.
        this.appContext = appContext.getApplicationContext();
    }

    private SharedPreferences getPreferences() {
        return appContext.getSharedPreferences("GAMEHELPER_SHARED_PREFS", Context.MODE_PRIVATE);
    }

    public final void setSignedInStatus(boolean isSignIn) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("KEY_SIGNED_IN_STATUS", isSignIn);
        editor.apply();
    }

    public final boolean isSignedInStatus() {
        // Defaults to true when nothing has been stored, so a fresh install counts as signed in.
        return getPreferences().getBoolean("KEY_SIGNED_IN_STATUS", true);
    }
}
