/*
 * Schedules, cancels and restores local notifications through AlarmManager, and records each one
 * in the "LocalNotification" SharedPreferences so it can be armed again later. Each notification
 * is identified by a numeric tag kept as a string. schedule arms an alarm whose PendingIntent
 * targets LocalNotificationReceiver, then stores the tag in a tag set along with per-tag
 * "message-" and "fireTime-" keys. cancel, cancelAll and rescheduleAllNotifications read that
 * record back. setContext must run before any other call, because the static context is used for
 * both the preferences and AlarmManager.
 */
package jp.co.oblato.monsterstrike;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlarmManager.AlarmClockInfo;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LocalNotificationManager
{
    /**
     * Holds one stored record while rescheduleAllNotifications re-arms it.
     */
    public static class Notification
    {
        public String tag;
        public String message;
        /**
         * Holds the value passed to schedule, which is in seconds since the epoch, not
         * milliseconds.
         */
        public long   fireTime;
        
        final LocalNotificationManager owner;
        public Notification(LocalNotificationManager owner) 
        {
            super();
            this.owner = owner;
        }
    }
    
    private static SharedPreferences preferences = null;
    private static Context context = null;
    
    // プリファレンスを取得
    private static SharedPreferences getPreferences()
    {
        // 最初は未生成なので生成したインスタンスをキャッシュ
        if (LocalNotificationManager.preferences != null)
        {
            return LocalNotificationManager.preferences;
        }
        else
        {
            // The preferences are cached on first use, so a later setContext with a different
            // context does not change which instance is returned.
            LocalNotificationManager.preferences = LocalNotificationManager.context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
        }
        return LocalNotificationManager.preferences;
    }
    
    
    public static void setContext(Context _context)
    {
        LocalNotificationManager.context = _context;
    }

    
    // 登録済みの通知をキャンセルする
    private static void cancelAlarm(PendingIntent sender) 
    {
        AlarmManager am = (AlarmManager) LocalNotificationManager.context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // Cancelling the PendingIntent itself, and not only the alarm, invalidates it, so the next
        // getBroadcast for the same tag creates a fresh one.
        sender.cancel();
    }

    // ローカル通知を登録している通知IDをプリファレンスに保存
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void saveScheduledTags(Editor editor, Set<String> tags) 
    {
        if (LocalNotificationManager.hasStringSetSupport()) 
        {
            editor.putStringSet("scheduled-tags", tags);
        } 
        else 
        {
            // HONEYCOMB未満の場合、Setが使えないので","区切りでデータを保存
            Iterator<String> it = tags.iterator();
            StringBuilder builder = new StringBuilder();
            if (it.hasNext()) 
            {
                builder.append(it.next());
                while (it.hasNext()) 
                {
                    builder.append(",").append(it.next());
                }
            }
            // Tags {"10001","5"} are stored as "10001,5" in set-iteration order; an empty set is
            // stored as "".
            editor.putString("scheduled-tags-2-3-x", builder.toString());
        }
    }
    
    // 指定した通知IDで登録済みの通知を取り消す
    private static void cancelTag(String tag) 
    {
        // PendingIntent matching ignores extras, so passing a null message still finds the intent
        // that was scheduled with a message, because the tag-specific data URI is what matches.
        PendingIntent sender = LocalNotificationManager.createPendingIntent(String.valueOf(tag), null);
        LocalNotificationManager.cancelAlarm(sender);
    }

    // 通知を登録する
    private static boolean scheduleAlarm(String tag, long interval, String message)
    {
        // "interval" is an absolute epoch time in seconds, not a delay. For example, 2000000000
        // becomes 2000000000000 ms and is compared with the current time.
        long triggerTimeMills = interval * 1000;
        long currentTimeMills = System.currentTimeMillis(); 
        
        // 登録した時点で時間切れになっているなら登録しない
        if (triggerTimeMills < currentTimeMills)
        {
            // Returning false here means schedule records nothing for a time that has already
            // passed.
            return false;
        }
        
        // 通知を実行するタイミングを登録する
        PendingIntent sender = LocalNotificationManager.createPendingIntent(tag, message);
        AlarmManager am = (AlarmManager) LocalNotificationManager.context.getSystemService(Context.ALARM_SERVICE);
        
        if (Build.VERSION.SDK_INT >= 23) 
        {
            AlarmClockInfo clockInfo = new android.app.AlarmManager.AlarmClockInfo(triggerTimeMills, sender);
            // On API 23 and above, setAlarmClock fires exactly even in idle modes; the same
            // broadcast sender is also passed as the clock's show intent.
            am.setAlarmClock(clockInfo, sender);
        }
        else
        {
            boolean isKitkat = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT); 
            if (isKitkat) 
            {
                // From KitKat, set() may be delayed and batched, so setExact is used to keep the
                // fire time.
                am.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMills, sender);
            } 
            else 
            {
                am.set(AlarmManager.RTC_WAKEUP, triggerTimeMills, sender);
            } 
        }

        return true;
    }
    
    // 通知を作成する
    private static PendingIntent createPendingIntent(String tag, String message) 
    {
        Intent intent = new Intent(LocalNotificationManager.context, LocalNotificationReceiver.class);
        // The tag must parse as an int. A long ID outside int range makes parseInt throw, and the
        // receiver reads the tag back with getInt.
        intent.putExtra("tag", Integer.parseInt(tag));
        intent.putExtra("message", message);
        
        // IDが被らないように通知IDをセット
        intent.setData(Uri.parse("dummyfortimer://" + tag));
        
        // 呼ばれた時に受け取る処理を指定
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        return sender;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Set<String> loadScheduledTags() 
    {
        Set<String> scheduledTags;
        if (LocalNotificationManager.hasStringSetSupport()) 
        {
            scheduledTags = LocalNotificationManager.getPreferences().getStringSet("scheduled-tags", new HashSet<String>());
        } 
        else 
        {
            // HONEYCOMB未満なら","区切りからSetに変換
            String tagString = LocalNotificationManager.getPreferences().getString("scheduled-tags-2-3-x", "");
            scheduledTags = new HashSet<String>();
            // Splitting "" yields one empty element, which the isEmpty check drops, so an empty
            // record loads as an empty set.
            for (String tag:tagString.split(",")) {
                if (!tag.isEmpty()) {
                    scheduledTags.add(tag);
                }
            }
        }
        return scheduledTags;
    }

    private static boolean hasStringSetSupport() 
    {
        // True from API 11 (Honeycomb), where putStringSet and getStringSet exist.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    }



    
    // 通知をキャンセルする
    public static void cancel(long inIDInt) 
    {
        final String inTag = String.valueOf(inIDInt);
        
        // 通知をキャンセルする
        LocalNotificationManager.cancelTag(String.valueOf(inTag));

        // プリファレンスに取得した情報を削除する
        Editor editor = LocalNotificationManager.getPreferences().edit();
        Set<String> tags = LocalNotificationManager.loadScheduledTags();
        // Removing a tag that was never scheduled leaves the set unchanged, but the alarm cancel
        // above still runs.
        tags.remove(inTag);
        saveScheduledTags(editor, tags);

        // The tag set, message and fire time are all removed in the same editor, so a single
        // commit keeps them consistent.
        editor.remove("message-" + inTag).remove("fireTime-" + inTag);
        editor.commit();
    }

    
    // 登録している通知をすべてキャンセルさせる
    public static void cancelAll() 
    {
        for (String tag : LocalNotificationManager.loadScheduledTags()) 
        {
            PendingIntent sender = LocalNotificationManager.createPendingIntent(tag, null);
            cancelAlarm(sender);
        }
        // clear() drops every key in this preferences file, including all per-tag messages and
        // fire times, not just the tag set.
        LocalNotificationManager.getPreferences().edit().clear().commit();
    }

    // 保存済みの通知をすべて登録し直す
    public static void rescheduleAllNotifications() 
    {
        for (String tag : LocalNotificationManager.loadScheduledTags()) 
        {
            Notification rn = new Notification(new LocalNotificationManager());
            rn.tag = tag;
            rn.message = LocalNotificationManager.getPreferences().getString("message-" + tag, "");
            rn.fireTime = LocalNotificationManager.getPreferences().getLong("fireTime-" + tag, 0);

            // Cancelling first avoids leaving a stale PendingIntent behind before the alarm is
            // armed again for the same tag.
            LocalNotificationManager.cancelTag(rn.tag);
            // The stored seconds value goes back through scheduleAlarm. Past times are skipped
            // there, but their records stay in preferences, because only cancel or cancelAll
            // removes them.
            LocalNotificationManager.scheduleAlarm(rn.tag, rn.fireTime, rn.message);
            StringBuilder sb = new StringBuilder();
            sb.append("tag=").append(rn.tag).append(", interval=").append(rn.fireTime).append(", message=").append(rn.message);
        }
    }
    
    // 通知を登録する
    public static void schedule(long inIDInt, long interval, String message) 
    {
        String tag = String.valueOf(inIDInt);

        // 通知をセットする
        if (LocalNotificationManager.scheduleAlarm(tag, interval, message))
        {
            // 通知したいタイミングをセットする
            Editor editor = LocalNotificationManager.getPreferences().edit();
            Set<String> tags = LocalNotificationManager.loadScheduledTags();
            tags.add(tag);
            LocalNotificationManager.saveScheduledTags(editor, tags);
            editor.putString("message-" + tag, message).putLong("fireTime-" + tag, interval);
            editor.commit();
            StringBuilder sb = new StringBuilder();
            sb.append("tag=").append(tag).append(", interval=").append(interval).append(", message=").append(message);
        }
    }
}
