/*
 * Runs the game's activity. onCreate publishes it as the static context, gives each Java helper
 * its context, wires the platform game service and its API client, and starts the event reports.
 * Activity results go to the billing helper first and, if it does not take them, to each other
 * helper in turn. onDestroy releases what onCreate started and clears the static context.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import jp.co.oblato.monsterstrike.ad.AdjustEventSendService;
import jp.co.oblato.monsterstrike.googleplay.GameHelper;
import jp.co.oblato.monsterstrike.googleplay.MSGooglePlayUtils;
import jp.co.oblato.monsterstrike.location.LocationHelper;
import jp.co.oblato.monsterstrike.platformServices.PlatformService;
import jp.co.oblato.monsterstrike.platformServices.ServicesFactory;
import jp.co.oblato.monsterstrike.platformServices.google.GoogleGameService;
import jp.co.oblato.monsterstrike.xflag.xflagBackup;

/**
 * The game's activity: the native engine draws and runs the game, and this activity hands the
 * Java services their context and passes on the activity's results and lifecycle.
 */
public class MonsterStrike extends Activity {

    /**
     * The running game activity, or null while none lives.
     */
    public static Context mContext;

    /**
     * Created in onCreate and used until onDestroy closes it.
     */
    private PlatformService platformService;
    private GameHelper gameHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first, so it is set for everything that onCreate starts after it.
        mContext = this;

        LocalNotificationManager.setContext(this);
        LocalNotificationCharacterManager.setContext(this);
        OpenUDID.syncContext(this);

        // The dispatcher is registered before the singleton is set up; onDestroy undoes these two
        // steps in reverse order.
        LocationManagerHelper.resistDispatcher(new LocationHelper(this));
        LocationManagerHelper.setupSingleton();
        RecBroadcastReceiver.start(this);
        InAppPurchase.setup(this, this);

        platformService = ServicesFactory.getService(this, ServicesFactory.Platform.Google);
        // The cast holds only while the factory returns a GoogleGameService for the Google
        // platform; any other service throws ClassCastException here.
        GoogleApiClient apiClient = ((GoogleGameService) platformService).getApiClient();
        new MSGooglePlayUtils(this, apiClient);
        gameHelper = new GameHelper(apiClient);
        if (platformService.isSignedIn()) {
            platformService.startSignIn(this);
        }
        new xflagBackup(this);
        AdjustEventSendService.startActionOpen(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdjustEventSendService.startDidBecomeActiveEvent(this);
    }

    public GameHelper getGameHelper() {
        return gameHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the result first; when billing takes it, no other handler sees it.
        if (InAppPurchase.mBillingHelper != null
                && InAppPurchase.mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Otherwise every helper is offered the same result, and the framework gets it last.
        xflagBackup.onActivityResult(requestCode, resultCode, data);
        platformService.handleActivityResult(requestCode, resultCode);
        MSGooglePlayUtils.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        xflagBackup.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy and clears the static context last, so code that
        // reads it afterwards sees null.
        InAppPurchase.dispose();
        platformService.close();
        RecBroadcastReceiver.stop(this);
        LocationManagerHelper.desposeSingleton();
        LocationManagerHelper.unResistDispatcher();
        mContext = null;
        super.onDestroy();
    }
}
