package jp.co.oblato.monsterstrike;

import android.content.Context;
import android.util.Log;

/**
 * The app's crash and event report. It writes to the device log; no report service is linked.
 */
public class CrashlyticsHelper {

    private static final String TAG = CrashlyticsHelper.class.getSimpleName();
    private static CrashlyticsHelper instance;

    private CrashlyticsHelper() {
    }

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static synchronized CrashlyticsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CrashlyticsHelper();
        }
        return instance;
    }

    public final void logException(Throwable throwable) {
        // Logged at error level with the stack trace, under this class's simple name.
        Log.e(TAG, "caught exception", throwable);
    }

    public final void log(String tag, String message) {
        Log.i(tag, message);
    }
}
