/*
 * Tests MSGooglePlayUtils's saved-game, achievement and connection handling against stubbed Games
 * APIs. setUp resets the Engine recorder and the SnapshotStore, starts MonsterStrike, and waits
 * for the engine to receive finishedWithAuth, so each test begins signed in. Results of the
 * asynchronous calls are read with EngineWait.until, which waits for the named engine callback and
 * returns its arguments.
 */
package jp.co.oblato.monsterstrike.googleplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotStore;

import jp.co.oblato.monsterstrike.MonsterStrike;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

import stubs.Engine;
import stubs.EngineWait;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * One fixed payload, so a download can be compared against exactly what was uploaded.
     */
    private static final byte[] DATA = "saved game".getBytes(StandardCharsets.UTF_8);
    private MonsterStrike game;

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        SnapshotStore.clear();
        game = Robolectric.buildActivity(MonsterStrike.class).setup().get();
        // Waiting for the auth callback here means the static apiClient that the tests use
        // directly has finished connecting.
        EngineWait.until("MSGooglePlayUtils.finishedWithAuth", 1);
    }

    @Test
    public void saveThenLoadHandsEngineSameBytes() throws Exception {
        MSGooglePlayUtils.saveUserDataToGoogleCloud(DATA);
        // A successful upload reports true, two zeros and an empty string; the download then
        // returns true and the same bytes.
        assertArrayEquals(new Object[] {true, 0, 0, ""}, EngineWait.until("MSGooglePlayUtils.finishedWithUpload", 1));
        MSGooglePlayUtils.getUserDataFromGoogleCloud();
        Object[] download = EngineWait.until("MSGooglePlayUtils.finishedWithDownload", 1);
        assertEquals(true, download[0]);
        assertArrayEquals(DATA, (byte[]) download[1]);
    }

    @Test
    public void loadingNameNeverSavedGivesErrorType4() throws Exception {
        MSGooglePlayUtils.getUserDataFromGoogleCloud();
        Object[] download = EngineWait.until("MSGooglePlayUtils.finishedWithDownload", 1);
        assertEquals(false, download[0]);
        // Loading a name that was never saved gives false, with error type 4 as the third
        // argument.
        assertEquals(4, download[2]);
    }

    @Test
    public void conflictKeepsNewerSnapshot() throws Exception {
        byte[] older = {1};
        byte[] newer = {2};
        // The conflict is built both ways round, with the newer side first and then the older side
        // first, at times 2000 and 1000. resolveSnapshot keeps the bytes with the later time in
        // both cases, so the choice does not depend on which side is stored as the conflict.
        SnapshotStore.makeConflict(Engine.snapshotName, newer, 2000, older, 1000);
        Snapshot kept = MSGooglePlayUtils.resolveSnapshot(
                Games.Snapshots.open(MSGooglePlayUtils.apiClient, Engine.snapshotName, true).await(), 0);
        assertArrayEquals(newer, kept.getSnapshotContents().readFully());

        SnapshotStore.makeConflict(Engine.snapshotName, older, 1000, newer, 2000);
        kept = MSGooglePlayUtils.resolveSnapshot(
                Games.Snapshots.open(MSGooglePlayUtils.apiClient, Engine.snapshotName, true).await(), 0);
        assertArrayEquals(newer, kept.getSnapshotContents().readFully());
    }

    @Test
    public void deleteAllRemovesEverySnapshotThenReports1Once() throws Exception {
        Games.Snapshots.open(MSGooglePlayUtils.apiClient, "a", true);
        Games.Snapshots.open(MSGooglePlayUtils.apiClient, "b", true);
        // Two snapshots exist before the delete; the engine gets a single finishedWithDelete(1)
        // and the store ends empty, so one report covers all the deletions.
        MSGooglePlayUtils.deleteUserDataFromGoogleCloudSG();
        assertArrayEquals(new Object[] {1}, EngineWait.until("MSGooglePlayUtils.finishedWithDelete", 1));
        assertEquals(0, SnapshotStore.count());
        assertEquals(1, Engine.count("MSGooglePlayUtils.finishedWithDelete"));
    }

    @Test
    public void failedDeleteEndsTheCycleAndReports0() throws Exception {
        Games.Snapshots.open(MSGooglePlayUtils.apiClient, "a", true);
        // With the store set to fail with code 4, the delete reports 0 and leaves the snapshot in
        // place.
        SnapshotStore.failWith(4);
        MSGooglePlayUtils.deleteUserDataFromGoogleCloudSG();
        assertArrayEquals(new Object[] {0}, EngineWait.until("MSGooglePlayUtils.finishedWithDelete", 1));
        assertEquals(1, SnapshotStore.count());
    }

    @Test
    public void achievementsUnlockShowAndResult10001Disconnects() {
        MSGooglePlayUtils.updateAchievement("first_win");
        assertTrue(Games.unlockedAchievements.contains("first_win"));

        // showAchievements starts the achievements screen for a result with request code 5001.
        new MSGooglePlayUtils(game, MSGooglePlayUtils.apiClient).showAchievements();
        ShadowActivity.IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(5001, shown.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());

        assertTrue(MSGooglePlayUtils.apiClient.isConnected());
        // When that screen returns result code 10001, the client is disconnected.
        shadowOf(game).receiveResult(shown.intent, 10001, null);
        assertFalse(MSGooglePlayUtils.apiClient.isConnected());
    }
}
