/*
 * Stand-in for the Play Store's billing service (not to be had here), behind IabHelper. It answers
 * unpaid: its purchase screen comes back cancelled. Only a test's or run's own call binds it
 * (bind), gives it product details (addProduct) or makes the next purchase pay (pay) or fail
 * (fail). A paid purchase carries a signature that is not the store's, so the app's signature
 * check refuses it.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStore extends IInAppBillingService.Stub {

    private final Application app;
    private final Map<String, String> products = new LinkedHashMap<>();
    private final Map<String, String> owned = new LinkedHashMap<>();
    private int answerResult = Activity.RESULT_CANCELED;
    private int answerResponse = 1;
    private String buying;
    private String payload;
    public final ArrayList<String> consumed = new ArrayList<>();

    private PlayStore(Application app) {
        this.app = app;
    }

    /** Installs the store's billing service on the device, where IabHelper binds it. */
    public static PlayStore bind(Application app) {
        PlayStore store = new PlayStore(app);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    public void addProduct(String sku, long priceMicros, String price, String title, String description,
                           String currency) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("price", price).put("price_amount_micros", String.valueOf(priceMicros))
                .put("price_currency_code", currency).put("title", title)
                .put("description", description).toString());
    }

    /** The next purchase is paid. */
    public void pay() {
        answerResult = Activity.RESULT_OK;
        answerResponse = 0;
    }

    /** The next purchase fails with this store response. */
    public void fail(int response) {
        answerResult = Activity.RESULT_OK;
        answerResponse = response;
    }

    /**
     * The purchase screen's answer to the app: {result code, data}. Unpaid unless pay() was
     * called; then the purchase is owned until consumed.
     */
    public Object[] answer() throws JSONException {
        Intent data = new Intent().putExtra("RESPONSE_CODE", answerResponse);
        if (answerResult == Activity.RESULT_OK && answerResponse == 0) {
            String purchase = new JSONObject().put("orderId", "GPA.0001").put("productId", buying)
                    .put("purchaseToken", "token-" + buying).put("developerPayload", payload).toString();
            owned.put(buying, purchase);
            data.putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", signature());
        }
        Object[] answer = {answerResult, data};
        answerResult = Activity.RESULT_CANCELED;
        answerResponse = 1;
        return answer;
    }

    private static String signature() {
        return Base64.encodeToString("not the store's key".getBytes(), Base64.NO_WRAP);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only apiVersion 3 with type "inapp" is supported here. The Play Store also supports
        // "subs", which this stub answers with 3.
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) details.add(products.get(sku));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (!products.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", 4);
            return bundle;
        }
        buying = sku;
        payload = developerPayload;
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                new Intent("stubs.PlayStore.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        // Every owned purchase comes back in one bundle and continuationToken is ignored, unlike
        // the Play Store, which can page its results with INAPP_CONTINUATION_TOKEN.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < owned.size(); i++) signatures.add(signature());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String sku : owned.keySet()) {
            if (purchaseToken.equals("token-" + sku)) {
                owned.remove(sku);
                consumed.add(sku);
                return 0;
            }
        }
        return 8;
    }
}
