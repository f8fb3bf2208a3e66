package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays an Alipay order: the pay task runs on a worker thread (it shows Alipay's own screens and
 * blocks), and its result status reaches the callback on the main thread.
 */
public class AlipayHandler {

    public static void pay(final Activity activity, final String param, final AlipayCallback callback) {
        // WAIT is set before the thread starts, so a poll never sees the status of an earlier
        // purchase.
        InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_WAIT);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This blocks until Alipay's screens close, which is why it runs off the main
                // thread.
                final Map<String, String> result = new PayTask(activity).payV2(param, true);
                // The callback is posted to the main looper, so it never runs on this worker
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPayFinished(param, result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }
}
