/* Stand-in for Google Play services (not served): only what the app calls; see GoogleApiClient. */
package com.google.android.gms.common.api;

/** A Play services API a client asks for. */
public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
