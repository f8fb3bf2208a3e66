/*
 * Passes each install broadcast to two receivers, the tracker's and the Google Analytics campaign
 * receiver, so both get the same referral intent.
 */
package jp.co.oblato.monsterstrike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.mobileapptracker.Tracker;

public class InstallReceiver extends BroadcastReceiver {
	Tracker tracker = new Tracker();
	CampaignTrackingReceiver campaignReceiver = new CampaignTrackingReceiver();
	
	@Override
    public void onReceive(Context context, Intent intent) {
		tracker.onReceive(context, intent);
		campaignReceiver.onReceive(context, intent);
	}
};
