/*
 * Passes SDK warnings, with their throwable, straight to the Android log.
 */
package com.garnevo.skewer.util;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class Liblog {

    private Liblog() {
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
