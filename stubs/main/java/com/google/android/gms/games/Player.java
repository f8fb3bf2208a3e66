/* Stand-in for Google Play services (not served): only what the app calls; see GoogleApiClient. */
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
