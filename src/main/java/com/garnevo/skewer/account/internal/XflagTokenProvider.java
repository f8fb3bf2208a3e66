package com.garnevo.skewer.account.internal;

/**
 * Marker type; the only contract shown here is the nested callback.
 */
public interface XflagTokenProvider {
}
