/*
 * Starts once per process. It keeps the application context for static access and starts Adjust
 * attribution in its production environment. Through lifecycle callbacks, it then reports every
 * activity's resume and pause to Adjust.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import jp.co.oblato.monsterstrike.ad.EnvProvider;

public class MonsterStrikeApplication extends Application {

    /**
     * Null until onCreate runs; the application context lives as long as the process.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        Adjust.onCreate(new AdjustConfig(this, EnvProvider.Adjust.getAppToken(), AdjustConfig.ENVIRONMENT_PRODUCTION));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Fires for each activity of the app, not only the game's.
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }

            // The remaining callbacks are required by the interface and do nothing.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }
}
