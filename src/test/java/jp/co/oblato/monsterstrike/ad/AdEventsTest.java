/*
 * Checks the Adjust events the game sends and the install-referrer receivers. RecordingAdjust
 * replaces Adjust.trackEvent so that events land in a list, which setUp clears. handle builds
 * AdjustEventSendService for an intent and runs onHandleIntent on a separate thread, and the tests
 * read each recorded event's private fields by reflection. Starting MonsterStrike queues service
 * intents, which are replayed through handle. Each static start helper queues one intent, which
 * the test takes from the shadow application.
 */
package jp.co.oblato.monsterstrike.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.mobileapptracker.Tracker;

import jp.co.oblato.monsterstrike.InstallReceiver;
import jp.co.oblato.monsterstrike.MonsterStrike;
import jp.co.oblato.monsterstrike.analytics.InstallReferrerReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdEventsTest.RecordingAdjust.class)
public class AdEventsTest {

    /** Records the events handed to the Adjust SDK, which keeps them to itself. */
    @Implements(Adjust.class)
    public static class RecordingAdjust {
        /**
         * Static because the shadowed method is static; clearing it in setUp makes every test
         * count from zero.
         */
        static final List<AdjustEvent> tracked = new ArrayList<>();

        @Implementation
        protected static void trackEvent(AdjustEvent event) {
            tracked.add(event);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RecordingAdjust.tracked.clear();
    }

    /** Runs the service's work for one intent on a worker thread, as the IntentService does. */
    private void handle(Intent intent) throws InterruptedException {
        // The service is created before the work runs, as the framework does, so anything set up
        // in onCreate is already in place.
        AdjustEventSendService service = Robolectric.buildService(AdjustEventSendService.class, intent).create().get();
        // The work runs on its own thread, which is joined so that it finishes before any
        // assertion reads the recorded events.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        worker.join();
    }

    private static Object field(AdjustEvent event, String name) {
        // The values are read by field name, so renaming a field inside AdjustEvent breaks these
        // lookups.
        return ReflectionHelpers.getField(event, name);
    }

    @Test
    public void openAndBecameActiveTrackAppTokenEvent() throws Exception {
        Robolectric.buildActivity(MonsterStrike.class).setup();
        // Drains every service started during setup and handles only the intents aimed at
        // AdjustEventSendService; all other services are skipped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null
                    && AdjustEventSendService.class.getName().equals(started.getComponent().getClassName())) {
                handle(started);
            }
        }
        // Opening the activity results in exactly two events, and neither carries revenue.
        assertEquals(2, RecordingAdjust.tracked.size());
        for (AdjustEvent event : RecordingAdjust.tracked) {
            assertEquals(null, field(event, "revenue"));
        }
    }

    @Test
    public void purchaseTracksRevenueAndUserWithoutAdvertisingId() throws Exception {
        // 499 in USD becomes revenue 4.99, so the amount is divided by 100.
        AdjustEventSendService.startActionPurchase(app, "user-7", 499, AdjustEventSendService.Currency.USD);
        handle(shadowOf(app).getNextStartedService());
        AdjustEvent event = RecordingAdjust.tracked.get(0);
        assertEquals(EnvProvider.Adjust.getKeyPurchace(), field(event, "eventToken"));
        assertEquals(4.99, (Double) field(event, "revenue"), 1e-9);
        assertEquals("USD", field(event, "currency"));
        Map<?, ?> parameters = (Map<?, ?>) field(event, "callbackParameters");
        assertEquals("user-7", parameters.get("USER_ID"));
        // Without Play services the advertising-id lookup throws: GAID is left out of the callback
        // parameters, and the exception is logged under CrashlyticsHelper.
        assertFalse(parameters.containsKey("GAID"));
        assertTrue(ShadowLog.getLogsForTag("CrashlyticsHelper").stream()
                .anyMatch(log -> log.throwable instanceof GooglePlayServicesNotAvailableException));
    }

    @Test
    public void unknownCurrencyAchievementAndUnknownAction() throws Exception {
        // Null, and names outside the enum such as JPY, map to UNKNOWN, whose conversion returns
        // the amount unchanged: 120 stays 120.0.
        assertEquals(AdjustEventSendService.Currency.UNKNOWN, AdjustEventSendService.Currency.fromName(null));
        assertEquals(AdjustEventSendService.Currency.UNKNOWN, AdjustEventSendService.Currency.fromName("JPY"));
        assertEquals(120.0, AdjustEventSendService.Currency.UNKNOWN.convertRevenue(120), 0);

        // An achievement event carries the achievement token and USER_ID, and adds exactly one
        // tracked event.
        AdjustEventSendService.startActionAchievementUnlocked(app, "user-7", 3);
        handle(shadowOf(app).getNextStartedService());
        assertEquals(1, RecordingAdjust.tracked.size());
        AdjustEvent achievement = RecordingAdjust.tracked.get(0);
        assertEquals(EnvProvider.Adjust.getKeyAchievementUnlock(), field(achievement, "eventToken"));
        assertEquals("user-7", ((Map<?, ?>) field(achievement, "callbackParameters")).get("USER_ID"));

        // An intent with an unrecognised action tracks nothing and logs unknown event: followed by
        // the action.
        handle(new Intent(app, AdjustEventSendService.class).setAction("unknown.action"));
        assertEquals(1, RecordingAdjust.tracked.size());
        assertTrue(ShadowLog.getLogsForTag("AdjustEventSendService").stream()
                .anyMatch(log -> log.msg.equals("unknown event:unknown.action")));
    }

    @Test
    public void installReceiversHandTheReferrerToBothTrackers() {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store");
        // InstallReceiver passes the same referrer both to Tracker and to
        // CampaignTrackingReceiver.
        new InstallReceiver().onReceive(app, install);
        assertEquals("utm_source=store", Tracker.getReferrer());
        assertEquals("utm_source=store", CampaignTrackingReceiver.getCampaign());

        // The same Intent is reused with its referrer extra replaced, and InstallReferrerReceiver
        // also updates Tracker with the new value.
        new InstallReferrerReceiver().onReceive(app, install.putExtra("referrer", "utm_source=other"));
        assertEquals("utm_source=other", Tracker.getReferrer());
    }
}
