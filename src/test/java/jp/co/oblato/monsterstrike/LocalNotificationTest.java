/*
 * Robolectric tests of local notifications. Both schedulers, the tagged one and the character one,
 * must arm an alarm only for a future time and must drop it on cancel. The receivers must post a
 * notification that opens the game, and the boot receiver must re-arm both kinds from what was
 * stored. Fire times are passed in seconds since the epoch, and the alarm trigger is the same
 * instant in milliseconds.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Application app;
    private AlarmManager alarms;
    /**
     * One hour ahead, in seconds, as the schedulers expect. The value 1000 is used as a time
     * already past.
     */
    private final long future = System.currentTimeMillis() / 1000 + 3600;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The managers cache the preferences of the first context they get, as in one process.
        ReflectionHelpers.setStaticField(LocalNotificationManager.class, "preferences", null);
        ReflectionHelpers.setStaticField(LocalNotificationCharacterManager.class, "prefs", null);
        Robolectric.buildActivity(MonsterStrike.class).setup();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    private Intent alarmIntent(int index) {
        return shadowOf(scheduled().get(index).operation).getSavedIntent();
    }

    @Test
    public void scheduleStoresAndArmsAlarmButNotForPastTime() {
        LocalNotificationManager.schedule(10001, future, "full");
        // A fire time in the past is neither armed nor stored, so only tag 10001 appears below.
        LocalNotificationManager.schedule(10002, 1000, "too late");
        assertEquals(1, scheduled().size());
        // The trigger is the stored seconds times 1000, so now plus 3600 s becomes (now + 3600) *
        // 1000 ms.
        assertEquals(future * 1000, scheduled().get(0).triggerAtTime);
        assertEquals(LocalNotificationReceiver.class.getName(), alarmIntent(0).getComponent().getClassName());
        assertEquals(10001, alarmIntent(0).getIntExtra("tag", 0));

        // The scheduler stores each entry under the keys message-<tag> and fireTime-<tag> in the
        // LocalNotification preferences.
        SharedPreferences prefs = app.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
        assertEquals("full", prefs.getString("message-10001", null));
        assertEquals(future, prefs.getLong("fireTime-10001", 0));
        assertFalse(prefs.contains("message-10002"));

        LocalNotificationManager.schedule(10003, future, "event");
        // Cancelling one tag removes only its alarm and keys; 10003 stays armed until cancelAll
        // empties both the alarms and the preferences.
        LocalNotificationManager.cancel(10001);
        assertEquals(1, scheduled().size());
        assertFalse(prefs.contains("message-10001"));
        LocalNotificationManager.cancelAll();
        assertTrue(scheduled().isEmpty());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void characterScheduleAndCancel() {
        LocalNotificationCharacterManager.schedule(7, future, "character");
        // As with the tagged scheduler, a past time arms nothing; here the alarm intent also
        // carries the message itself as an extra.
        LocalNotificationCharacterManager.schedule(8, 1000, "too late");
        assertEquals(1, scheduled().size());
        assertEquals(LocalNotificationCharacterReceiver.class.getName(), alarmIntent(0).getComponent().getClassName());
        assertEquals("character", alarmIntent(0).getStringExtra("message"));
        LocalNotificationCharacterManager.schedule(9, future, "other");
        LocalNotificationCharacterManager.cancel(7);
        assertEquals(1, scheduled().size());
        LocalNotificationCharacterManager.cancelAll();
        assertTrue(scheduled().isEmpty());
    }

    private Notification receive(android.content.BroadcastReceiver receiver, int tag) {
        // The intent is built by hand with the same tag and message extras that scheduled alarms
        // carry. The receiver is then called directly, so no alarm has to fire.
        Intent alarm = new Intent().putExtra("tag", tag).putExtra("message", "body " + tag);
        receiver.onReceive(app, alarm);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by tag, so each receiver must post using the tag it was
        // given as the notification id.
        return shadowOf(manager).getNotification(tag);
    }

    @Test
    public void receiversPostNotificationTitledByTagThatOpensGame() {
        Notification stamina = receive(new LocalNotificationReceiver(), 10001);
        assertEquals("Stamina recovered", shadowOf(stamina).getContentTitle().toString());
        assertEquals("body 10001", shadowOf(stamina).getContentText().toString());
        Intent open = shadowOf(stamina.contentIntent).getSavedIntent();
        assertEquals(MonsterStrike.class.getName(), open.getComponent().getClassName());
        // Opening the notification launches the game with extras that mark it as a local push and
        // carry the tag as a string.
        assertTrue(open.getBooleanExtra("opened_from_push", false));
        assertEquals("10001", open.getStringExtra("push_id"));
        assertEquals("LocalPush", open.getStringExtra("push_type"));

        assertEquals("Event quest started", shadowOf(receive(new LocalNotificationReceiver(), 10002)).getContentTitle().toString());
        Notification character = receive(new LocalNotificationCharacterReceiver(), 5);
        assertEquals("Character event", shadowOf(character).getContentTitle().toString());
        assertEquals(MonsterStrike.class.getName(), shadowOf(character.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rebootReceiverRearmsBothKinds() {
        LocalNotificationManager.schedule(10001, future, "full");
        LocalNotificationCharacterManager.schedule(7, future, "character");
        // Cancelling through AlarmManager leaves the stored entries in place, the same state a
        // reboot leaves behind.
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled()) {
            alarms.cancel(alarm.operation);
        }
        assertTrue(scheduled().isEmpty());

        new RescheduleAlarmBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver must re-arm one alarm for each stored entry across both managers. The
        // messages are compared as a set, so the test does not depend on alarm order.
        assertEquals(2, scheduled().size());
        assertEquals(new HashSet<>(Arrays.asList("full", "character")),
                new HashSet<>(Arrays.asList(alarmIntent(0).getStringExtra("message"), alarmIntent(1).getStringExtra("message"))));
    }
}
