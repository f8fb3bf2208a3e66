/*
 * Passes every broadcast it receives on to the mobileapptracker Tracker library, which handles the
 * install referrer intent.
 */
package jp.co.oblato.monsterstrike.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.Tracker;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A new Tracker is built for each broadcast, and none is kept between calls.
        Tracker tracker = new Tracker();
        tracker.onReceive(context, intent);
    }
}
