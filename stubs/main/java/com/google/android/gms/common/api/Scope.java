/* Stand-in for Google Play services (not served): only what the app calls; see GoogleApiClient. */
package com.google.android.gms.common.api;

/** An OAuth scope a client asks for. */
public final class Scope {
    final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
