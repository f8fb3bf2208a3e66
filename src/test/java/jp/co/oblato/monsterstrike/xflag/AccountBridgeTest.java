/*
 * Checks the xflagBackup bridge from end to end under Robolectric. Its static calls run inside a
 * MonsterStrike activity against a local XflagServer, and they report back through calls that
 * Engine records, which the tests read by method name. Login starts an activity for result;
 * completeLogin finishes it, and deliverResult feeds its answer to the game's onActivityResult.
 * Later callbacks are awaited with EngineWait.until. It idles the main looper in 10 ms steps, up
 * to 500 times, until that many calls of the method are recorded, then returns the arguments of
 * the last one.
 */
package jp.co.oblato.monsterstrike.xflag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garnevo.skewer.account.AccountTestSupport;
import com.garnevo.skewer.account.XflagAccountProvider;

import jp.co.oblato.monsterstrike.MonsterStrike;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

import stubs.Engine;
import stubs.EngineWait;
import stubs.XflagServer;

@RunWith(RobolectricTestRunner.class)
public class AccountBridgeTest {
    private XflagServer server;
    private MonsterStrike game;

    @Before
    public void setUp() throws Exception {
        // Clears the recorded calls, so the counts given to EngineWait.until (1, 2, 3) count only
        // this test's calls.
        Engine.reset();
        // xfpEnvironment is a static field, so tearDown sets it back to 0, its initial value.
        Engine.xfpEnvironment = 1;
        server = AccountTestSupport.startServer();
        AccountTestSupport.registerBrowser(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(MonsterStrike.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        Engine.xfpEnvironment = 0;
    }

    /** Android hands the game the result of the activity it started with that request code. */
    private void deliverResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult is protected in Activity, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(game, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
    }

    private void login() throws Exception {
        xflagBackup.login();
        // peek reads the request code but leaves the started intent queued for the next step,
        // unlike the get call in cancelledLoginReportsMinus100.
        int requestCode = shadowOf(game).peekNextStartedActivityForResult().requestCode;
        Activity login = AccountTestSupport.completeLogin(game);
        deliverResult(requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void loginEndsInAuthWithEmailAndLoginEmailAnswersIt() throws Exception {
        xflagBackup.getLoginEmail();
        // Before login, the first finishedWithAuth call reports not logged in, with code -101.
        assertArrayEquals(new Object[] {false, "", -101}, EngineWait.until("xflagBackup.finishedWithAuth", 1));
        assertFalse(xflagBackup.isLogin());

        login();
        // Read with last and no wait, so login's callback is already recorded when deliverResult
        // returns. It is the second finishedWithAuth call, which is why the next wait asks for 3.
        assertArrayEquals(new Object[] {true, server.email, 0}, Engine.last("xflagBackup.finishedWithAuth"));
        assertTrue(xflagBackup.isLogin());
        xflagBackup.getLoginEmail();
        assertArrayEquals(new Object[] {true, server.email, 0}, EngineWait.until("xflagBackup.finishedWithAuth", 3));

        ((xflagBackup) ReflectionHelpers.getStaticField(xflagBackup.class, "mClass")).logout();
        assertNull(XflagAccountProvider.getInstance().getAccount());
        assertFalse(xflagBackup.isLogin());
    }

    @Test
    public void cancelledLoginReportsMinus100() {
        xflagBackup.login();
        deliverResult(shadowOf(game).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Object[] {false, "", -100}, Engine.last("xflagBackup.finishedWithAuth"));
    }

    @Test
    public void backupThenRestoreGiveSameBytesAndMissingBackupFails() throws Exception {
        login();
        xflagBackup.restore();
        Object[] missing = EngineWait.until("xflagBackup.finishedWithDownload", 1);
        // Restore before any backup fails. Its download callback carries empty bytes, the two
        // codes and the message checked below.
        assertEquals(false, missing[0]);
        assertArrayEquals(new byte[0], (byte[]) missing[1]);
        assertEquals(99, missing[2]);
        assertEquals(201, missing[3]);
        assertEquals("backup data is not found", missing[4]);

        byte[] data = "progress".getBytes(StandardCharsets.UTF_8);
        xflagBackup.backup(data);
        assertArrayEquals(new Object[] {true, 0, 0, ""}, EngineWait.until("xflagBackup.finishedWithUpload", 1));
        xflagBackup.restore();
        // Asks for 2 because the failed restore above was the first finishedWithDownload call.
        Object[] restored = EngineWait.until("xflagBackup.finishedWithDownload", 2);
        assertEquals(true, restored[0]);
        assertArrayEquals(data, (byte[]) restored[1]);
    }
}
