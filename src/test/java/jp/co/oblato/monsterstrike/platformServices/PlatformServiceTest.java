/*
 * Tests the Google PlatformService obtained from ServicesFactory, and the empty service of the
 * None platform. setUp resets the Engine recorder and SnapshotStore, starts a plain Activity, and
 * clears the stored signed-in flag through GamePreferenceHelper before asking the factory for the
 * service. signIn starts sign-in and waits for the engine's finishedWithAuth callback, which the
 * backup tests run first. Results are checked through the service's getters, the stored
 * preferences and the arguments the engine recorded.
 */
package jp.co.oblato.monsterstrike.platformServices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.SnapshotStore;

import jp.co.oblato.monsterstrike.googleplay.GamePreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.EngineWait;

@RunWith(RobolectricTestRunner.class)
public class PlatformServiceTest {
    private Activity activity;
    private PlatformService service;
    private GamePreferenceHelper preferences;

    @Before
    public void setUp() {
        Engine.reset();
        SnapshotStore.clear();
        activity = Robolectric.setupActivity(Activity.class);
        preferences = new GamePreferenceHelper(activity);
        // The signed-in flag is kept in preferences and outlives the activity, so it is cleared
        // before the service is made.
        preferences.setSignedInStatus(false);
        service = ServicesFactory.getService(activity, ServicesFactory.Platform.Google);
    }

    private Object[] signIn() throws InterruptedException {
        service.startSignIn(activity);
        return EngineWait.until("MSGooglePlayUtils.finishedWithAuth", 1);
    }

    @Test
    public void signInReportsPlayerAndStoresFlagAndConnectSignsOut() throws Exception {
        // Sign-in reports true with the stub player id, sets the stored flag and leaves the
        // service connected.
        assertArrayEquals(new Object[] {true, Games.playerId}, signIn());
        assertTrue(preferences.isSignedInStatus());
        assertTrue(service.isConnected());
        assertEquals(Games.playerName, service.getPlayerName());

        // Calling connect on a connected service signs it out: once the looper runs, the flag and
        // the connection are cleared and the player id becomes empty.
        service.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preferences.isSignedInStatus());
        assertFalse(service.isConnected());
        assertEquals("", service.getPlayerId());
    }

    @Test
    public void failureWithResolutionStartsItAndCancelReportsFalse() throws Exception {
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
        // The next connect fails with SIGN_IN_REQUIRED and carries a resolution, so sign-in
        // launches that resolution with request code 9001 instead of reporting to the engine.
        GoogleApiClient.failNextConnect(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        service.startSignIn(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertNull(Engine.last("MSGooglePlayUtils.finishedWithAuth"));

        // A cancelled result for 9001 is handled, and the engine receives false with a null player
        // id.
        assertTrue(service.handleActivityResult(9001, Activity.RESULT_CANCELED));
        assertArrayEquals(new Object[] {false, null}, Engine.last("MSGooglePlayUtils.finishedWithAuth"));
    }

    @Test
    public void achievementsResultIsNotTakenForSignIn() throws Exception {
        signIn();
        service.showAchievements(activity);
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // The achievements screen's request code is also handled, but not as sign-in: no second
        // auth report follows and the service stays connected.
        assertTrue(service.handleActivityResult(requestCode, Activity.RESULT_CANCELED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Engine.count("MSGooglePlayUtils.finishedWithAuth"));
        assertTrue(service.isConnected());
    }

    @Test
    public void saveBackupThenLoadBackupRoundTrip() throws Exception {
        signIn();
        // The upload reports true, 0, 0 and an empty string, and the download returns the same two
        // bytes.
        service.saveBackup(new byte[] {4, 2});
        assertArrayEquals(new Object[] {true, 0, 0, ""}, EngineWait.until("MSGooglePlayUtils.finishedWithUpload", 1));
        service.loadBackup();
        Object[] download = EngineWait.until("MSGooglePlayUtils.finishedWithDownload", 1);
        assertEquals(true, download[0]);
        assertArrayEquals(new byte[] {4, 2}, (byte[]) download[1]);
    }

    @Test
    public void loadBackupWhenOpenFailsReportsFailure() throws Exception {
        signIn();
        // When opening fails with code 4, the download reports false, empty data, 99, 0 and an
        // empty string.
        SnapshotStore.failWith(4);
        service.loadBackup();
        assertArrayEquals(new Object[] {false, new byte[0], 99, 0, ""},
                EngineWait.until("MSGooglePlayUtils.finishedWithDownload", 1));
    }

    @Test
    public void noneGivesNullServiceThatDoesNothing() {
        // The None platform's service takes every call without effect: it is not signed in, gives
        // an empty player id, handles no results and makes no upload callback to the engine.
        PlatformService none = ServicesFactory.getService(activity, ServicesFactory.Platform.None);
        none.startSignIn(activity);
        none.saveBackup(new byte[] {1});
        none.loadBackup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(none.isSignedIn());
        assertEquals("", none.getPlayerId());
        assertFalse(none.handleActivityResult(5001, Activity.RESULT_OK));
        assertNull(Engine.last("MSGooglePlayUtils.finishedWithUpload"));
    }
}
