/*
 * The host's part of a run (Android itself is not to be had here): Robolectric starts the
 * launcher activity as Android would, lets the splash delay pass, starts the activity it opens,
 * and prints what the game set going. The engine is the stand-in in stubs.Engine.
 * Run: see the README's start command.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import jp.co.oblato.monsterstrike.InAppPurchase;
import jp.co.oblato.monsterstrike.LocationManagerHelper;
import jp.co.oblato.monsterstrike.MonsterStrike;
import jp.co.oblato.monsterstrike.OpenUDID;
import jp.co.oblato.monsterstrike.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartRun {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRun.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("SplashActivity shown");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("after 1 s SplashActivity opened " + next.getComponent().getClassName()
                + (splash.isFinishing() ? " and finished" : ""));

        MonsterStrike game = Robolectric.buildActivity(MonsterStrike.class, next).setup().get();
        System.out.println("MonsterStrike started: " + (MonsterStrike.mContext == game ? "running" : "not running"));
        System.out.println("  OpenUDID: " + OpenUDID.getOpenUDIDInContext());
        System.out.println("  location dispatcher status: " + LocationManagerHelper.getStatus());
        ShadowLooper.idleMainLooper();
        System.out.println("  in-app purchase status: " + InAppPurchase.getStatus() + " (no Play Store on this device), store error "
                + Arrays.toString(Engine.last("InAppPurchaseBase.setLastAppStoreError")));
        System.out.println("  Play Games sign-in: engine received finishedWithAuth"
                + Arrays.toString(Engine.last("MSGooglePlayUtils.finishedWithAuth")));
        System.out.println("  engine received LocationManagerHelper.setupSingleton: "
                + Engine.count("LocationManagerHelper.setupSingleton") + " time(s)");
    }
}
