/*
 * The host's part of runs and tests (a device's network is not to be had here): the app's own
 * MonsterStrikeApplication, after which the Adjust SDK is put in its offline mode, so that no run
 * or test sends its events to any host.
 */
package stubs;

import com.adjust.sdk.Adjust;

import jp.co.oblato.monsterstrike.MonsterStrikeApplication;

public class HostApplication extends MonsterStrikeApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Adjust.setOfflineMode(true);
    }
}
