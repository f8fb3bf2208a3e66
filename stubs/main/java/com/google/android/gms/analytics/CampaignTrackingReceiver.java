/*
 * Stand-in for Google Play services (not served): Analytics' campaign receiver keeps the install
 * referrer (the campaign) it is handed; nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    private static String campaign;

    @Override
    public void onReceive(Context context, Intent intent) {
        campaign = intent.getStringExtra("referrer");
    }

    public static String getCampaign() {
        return campaign;
    }
}
