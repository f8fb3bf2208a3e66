/*
 * Schedules local notifications as exact alarms that send a broadcast to
 * LocalNotificationCharacterReceiver. Each tag's message and fire time are kept in private shared
 * preferences, so rescheduleAllNotifications can set every stored alarm again. An alarm is
 * identified by a per-tag data URI. Every public method except setContext reaches the static
 * context, so setContext has to be called first. The scheduled tag set is stored as a string set,
 * or as a comma-joined string on API 10 and below.
 */
package jp.co.oblato.monsterstrike;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LocalNotificationCharacterManager {

    /**
     * A plain holder for one notification's tag, message and fire time while it is rescheduled.
     */
    public static class Notification {
        final LocalNotificationCharacterManager manager;

        public String message;
        public long fireTime;
        public String tag;

        public Notification(LocalNotificationCharacterManager manager) {
            this.manager = manager;
        }
    }

    // custom name for storing scheduled tags
    private static final String SCHEDULED_TAGS = "chacter-scheduled-tags";

    // custom name for storing scheduled tags in 2.3.x
    private static final String SCHEDULED_TAGS_2_3_X = "chacter-scheduled-tags-2-3-x";

    // preference key prefixes for the stored message and fire time of each tag
    private static final String MESSAGE = "chacter-message";
    private static final String TAG = "chacter-fireTime";

    // fields
    private static Context context;
    private static SharedPreferences prefs;

    public static void cancel(long tag) {
        // Cancels the alarm first, then removes the tag and both stored values in one commit; for
        // an unknown tag the removals simply do nothing.
        String tag_s = String.valueOf(tag);
        // prevent any future trigger
        cancelTag(String.valueOf(tag_s));

        SharedPreferences.Editor editor = getPreferences().edit();

        // remove from scheduled tags
        Set<String> scheduledTags = getScheduledTags();
        scheduledTags.remove(tag_s);
        saveScheduledTags(editor, scheduledTags);
        // remove all preferences for this tag
        editor.remove(MESSAGE + "-" + tag_s)
              .remove(TAG + "-" + tag_s);

        editor.commit();
    }

    public static void cancelAll() {
        Set<String> tags = getScheduledTags();
        for (String tag : tags) {
            // A null message still matches the scheduled alarm, because PendingIntent matching
            // ignores extras and the data URI carries the tag.
            PendingIntent pendingIntent = buildPendingIntent(tag, null);
            cancelAlarm(pendingIntent);
        }

        // delete any information about tags
        getPreferences().edit().clear().commit();
    }

    public static void rescheduleAllNotifications() {
        Set<String> scheduledTags = getScheduledTags();
        for (String tag : scheduledTags) {
            // Cancels each stored alarm before setting it again, so no duplicate remains. A stored
            // time that is already past is refused by scheduleAlarm, but its data stays stored.
            Notification notificationToSchedule = new Notification(new LocalNotificationCharacterManager());
            notificationToSchedule.tag = tag;
            notificationToSchedule.message = getPreferences().getString(MESSAGE + "-" + tag, "");
            notificationToSchedule.fireTime = getPreferences().getLong(TAG + "-" + tag, 0);

            // Silently cancel previous if any.
            cancelTag(notificationToSchedule.tag);

            scheduleAlarm(notificationToSchedule.tag, notificationToSchedule.fireTime,
                    notificationToSchedule.message);
        }
    }

    /**
     * interval is an absolute time in epoch seconds, not a delay; for example, 2000000000 becomes
     * 2000000000000 ms. Data is saved only if the alarm was set, so a past time leaves nothing
     * behind. Scheduling an existing tag replaces its alarm and overwrites its stored values.
     */
    public static void schedule(long tag, long interval, String message) {

        final String tag_s = String.valueOf(tag);
        boolean scheduled = scheduleAlarm(tag_s, interval, message);
        // if success, save
        if (scheduled) {

            SharedPreferences.Editor editor = getPreferences().edit();

            // add to the list of all scheduled tags
            Set<String> ss = getScheduledTags();
            ss.add(tag_s);
            saveScheduledTags(editor, ss);

            // store for rescheduling
            editor.putString(MESSAGE + "-" + tag_s, message)
                  .putLong(TAG + "-" + tag_s, interval);

            // A commit is needed in order to guarantee that scheduling will stick,
            // but is only performed when necessary (new data have been saved).
            editor.commit();
        }
    }

    // ---------------------------------
    // HELPER METHODS

    private static PendingIntent buildPendingIntent(String tag, String message) {
        Intent alarm = new Intent(context, LocalNotificationCharacterReceiver.class);
        // The tag has to parse as an int, so a long tag such as 3000000000 makes parseInt throw
        // NumberFormatException.
        alarm.putExtra("tag", Integer.parseInt(tag));
        alarm.putExtra("message", message);
        // Request code 0 is shared by every tag, so this URI is what keeps each tag's
        // PendingIntent distinct; without it, all tags would share one alarm.
        alarm.setData(Uri.parse("dummyfortimer://" + tag));
        return PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void cancelAlarm(PendingIntent pending) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pending);
        // Cancelling the PendingIntent as well as the alarm means a later lookup for this tag gets
        // a new one.
        pending.cancel();
    }

    private static void cancelTag(String tag) {
        // create notification with the same tag
        PendingIntent pending = buildPendingIntent(String.valueOf(tag), null);

        // cancel it
        cancelAlarm(pending);
    }

    private static SharedPreferences getPreferences() {
        if (prefs != null) {
            return prefs;
        }
        // A separate private file, so the clear in cancelAll removes only this data.
        prefs = context.getSharedPreferences("LocalNotificationCharacter", Context.MODE_PRIVATE);
        return prefs;
    }

    private static Set<String> getScheduledTags() {
        Set<String> tags;
        if (isStringSetSupported()) {
            tags = getPreferences().getStringSet(SCHEDULED_TAGS, new HashSet<String>());
        } else {
            // Older platforms lack string sets, so tags are comma-joined. Empty pieces are
            // dropped: "" gives an empty set, and "5,9" gives {5, 9}.
            String s = getPreferences().getString(SCHEDULED_TAGS_2_3_X, "");
            tags = new HashSet<String>();
            for (String tag : s.split(",")) {
                if (!tag.isEmpty()) {
                    tags.add(tag);
                }
            }
        }
        return tags;
    }

    private static boolean isStringSetSupported() {
        // True from API 11; GINGERBREAD_MR1 is API 10.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    private static boolean scheduleAlarm(String tag, long interval, String message) {
        // convert seconds to milliseconds
        long millis = 1000L * interval;
        // A past time is refused, while a time equal to now is still scheduled.
        if (millis < System.currentTimeMillis()) {
            return false;
        }

        // assign intent
        PendingIntent pendingIntent = buildPendingIntent(tag, message);

        // assign an alarm with the pending intent
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Android 6.0 and later use setAlarmClock, which still fires in Doze. KitKat and later
        // need setExact because set is inexact there, and on older versions set is exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(millis, pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        }

        return true;
    }

    private static void saveScheduledTags(SharedPreferences.Editor editor, Set<String> scheduledTags) {
        if (isStringSetSupported()) {
            editor.putStringSet(SCHEDULED_TAGS, scheduledTags);
        } else {
            // Joins the tags with commas and no trailing separator, in iteration order: {5, 9}
            // gives "5,9" and an empty set gives "".
            Iterator<String> it = scheduledTags.iterator();
            StringBuilder sb = new StringBuilder();
            if (it.hasNext()) {
                sb.append(it.next());
                while (it.hasNext()) {
                    sb.append(",").append(it.next());
                }
            }
            editor.putString(SCHEDULED_TAGS_2_3_X, sb.toString());
        }
    }

    /**
     * The context is used for intents and the alarm service; preferences already cached in prefs
     * are not reloaded from a new context.
     */
    public static void setContext(Context c) {
        context = c;
    }

}
