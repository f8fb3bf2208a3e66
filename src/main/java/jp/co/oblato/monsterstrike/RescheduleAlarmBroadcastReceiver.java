/*
 * Re-arms both local notification schedules when the broadcast arrives. Each manager gets the
 * context before its reschedule call, and a message naming the triggering action is built.
 */
package jp.co.oblato.monsterstrike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RescheduleAlarmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// ローカルプッシュ
		LocalNotificationManager.setContext(context);
		LocalNotificationManager.rescheduleAllNotifications();

		// ローカルプッシュ(キャラクター)
		LocalNotificationCharacterManager.setContext(context);
		LocalNotificationCharacterManager.rescheduleAllNotifications();

		String action = intent.getAction();
		StringBuilder sb = new StringBuilder();
		sb.append("RescheduleAlarmBroadcastReceiver: ");
		sb.append("Reschedule notifications caused by");
		sb.append(" [");
		sb.append(action);
		sb.append("]");
	}
}
