/*
 * Stand-in for MobileAppTracker's install tracker (the SDK is not served): it keeps the install
 * referrer it is handed; nothing is sent anywhere.
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Tracker extends BroadcastReceiver {

    private static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
    }

    public static String getReferrer() {
        return referrer;
    }
}
