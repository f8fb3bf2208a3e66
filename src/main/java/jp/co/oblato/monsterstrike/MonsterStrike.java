package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.oblato.monsterstrike.location.LocationHelper;

/**
 * The game's activity: the native engine draws and runs the game, and this activity hands the
 * Java services their context and passes on the activity's results and lifecycle.
 */
public class MonsterStrike extends Activity {

    /**
     * The running game activity, or null while none lives.
     */
    public static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        LocalNotificationManager.setContext(this);
        LocalNotificationCharacterManager.setContext(this);
        OpenUDID.syncContext(this);

        LocationManagerHelper.resistDispatcher(new LocationHelper(this));
        LocationManagerHelper.setupSingleton();
        RecBroadcastReceiver.start(this);
        InAppPurchase.setup(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (InAppPurchase.mBillingHelper != null
                && InAppPurchase.mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        InAppPurchase.dispose();
        RecBroadcastReceiver.stop(this);
        LocationManagerHelper.desposeSingleton();
        LocationManagerHelper.unResistDispatcher();
        mContext = null;
        super.onDestroy();
    }
}
