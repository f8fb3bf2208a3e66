/* Stand-in for Google Play services (not served): only what the app calls; see GoogleApiClient. */
package com.google.android.gms.games.achievement;

public interface Achievement {
    int STATE_UNLOCKED = 0;

    String getAchievementId();

    int getState();
}
