/*
 * Covers app start-up. SplashActivity waits one second of main-looper time, then starts
 * MonsterStrike and finishes. Setting up MonsterStrike publishes it as mContext and sets up the
 * location helper and OpenUDID; destroying it clears mContext and disposes of the location helper.
 * The second test shadows Debug so the native heap looks full, which makes the splash show a
 * dialog instead of moving on. Each click on that dialog's positive button brings a fresh dialog
 * until the shadow reports free memory.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.Engine;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A device whose native heap leaves too little room, until a test frees it. */
    @Implements(Debug.class)
    public static class LowMemoryDebug {
        /**
         * Static so the test can change it between clicks; it is set to true at the start of the
         * test because static state carries over between tests.
         */
        static boolean low = true;

        @Implementation
        protected static long getNativeHeapAllocatedSize() {
            // Reporting maxMemory as already allocated makes the heap look full, while 0 makes it
            // look empty.
            return low ? Runtime.getRuntime().maxMemory() : 0;
        }
    }

    @Test
    public void splashOpensMonsterStrikeAfterOneSecondWhichStartsServices() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing starts before the delay; idling the main looper by one second runs the posted
        // start.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MonsterStrike.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MonsterStrike> game = Robolectric.buildActivity(MonsterStrike.class, next).setup();
        // Setup stores the activity in the static mContext, and destroy sets it back to null.
        assertSame(game.get(), MonsterStrike.mContext);
        assertEquals(0, LocationManagerHelper.getStatus());
        assertNotNull(Engine.last("LocationManagerHelper.setupSingleton"));
        assertNotNull(OpenUDID.getOpenUDIDInContext());
        // No broadcast receivers remain registered with the application after setup.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());

        game.pause().stop().destroy();
        assertNull(MonsterStrike.mContext);
        // Destroy leaves the location helper at -2 and calls desposeSingleton on the engine.
        assertEquals(-2, LocationManagerHelper.getStatus());
        assertNotNull(Engine.last("LocationManagerHelper.desposeSingleton"));
    }

    @Test
    @Config(shadows = LowMemoryDebug.class)
    public void lowMemoryShowsDialogWhoseButtonRetriesUntilMemoryIsFree() {
        LowMemoryDebug.low = true;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Five seconds of looper time pass without any activity being started, so while memory is
        // low the splash does not move on by itself.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A click while memory is still low shows a new dialog instead of proceeding.
        assertTrue(ShadowAlertDialog.getLatestDialog() != dialog);

        // Once the shadow reports free memory, a click on the latest dialog starts MonsterStrike
        // within two seconds of looper time.
        LowMemoryDebug.low = false;
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MonsterStrike.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
