/*
 * Talks to the store's billing service, version 3, for in-app items. startSetup must finish first:
 * it binds the service, sets mService once connected, and marks setup done only when billing is
 * supported. launchPurchaseFlow keeps one pending listener and item type until
 * handleActivityResult, fed from the activity's onActivityResult, hands the purchase back once.
 * Owned purchases and product details are queried into an Inventory, and purchases are consumed by
 * token. Every outcome is an IabResult, whose store codes are zero or positive and whose helper
 * codes are negative. The async forms work on a new thread and report on the main thread.
 */
package jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Play Store in-app billing (API 3): binds the store's billing service, queries products and
 * owned purchases, starts the purchase screen and consumes purchases. Every purchase must carry
 * the store's signature under the app's public key, or it is refused.
 */
public class IabHelper {
    /**
     * Codes from the store are 0 or above; the helper's own failures use the negative codes below,
     * which getResponseDesc tells apart.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /** Request code of the purchase screen, whose result handleActivityResult takes. */
    public static final int PURCHASE_REQUEST_CODE = 826;
    /**
     * Setup, owned-item queries and detail queries always use this type; a purchase uses the type
     * its caller passes.
     */
    static final String ITEM_TYPE_INAPP = "inapp";

    private static final String TAG = "IabHelper";
    /**
     * Static, so enabling debug logging affects every instance.
     */
    private static boolean debugLog = false;

    /**
     * Kept as the application context, so the service binding is not tied to an activity.
     */
    private Context mContext;
    private final String mSignatureBase64;
    /**
     * Null until the connection is made, and null again after a disconnect or dispose; every store
     * call goes through it.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mSetupDone = false;
    /**
     * Set together when a purchase screen starts and taken by handleActivityResult; starting a
     * second purchase before the first returns replaces both.
     */
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabResult result);
    }

    /**
     * Only stores the context and key; nothing is bound until startSetup runs.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public static void enableDebugLogging() {
        debugLog = true;
    }

    /** Binds the store's billing service; a device without it fails with response 3. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection is kept in a field so that dispose can unbind it.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks whether version 3 supports in-app items for this package; any non-OK
                    // code ends setup with that code.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Billing v3 is not supported"));
                        return;
                    }
                    // The only place where setup is marked done, after the service answers OK.
                    mSetupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The intent names the store's package explicitly, because binding a service needs an
        // explicit intent on newer Android versions.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // A failed bind leaves no connection, so dispose will not try to unbind it.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * Clears setup, unbinds and drops the service, and drops any pending purchase listener; the
     * helper must be set up again before reuse.
     */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, extraData);
            // A bundle without RESPONSE_CODE counts as OK.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The listener is kept only once a buy intent exists, so each early failure is
            // reported directly and leaves nothing pending.
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The screen's result comes back to this activity's onActivityResult under
            // PURCHASE_REQUEST_CODE, which must pass it on to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the purchase screen's result; returns false for results of other requests.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result with no pending purchase, are left to the caller.
        // Clearing the listener first means a repeated result is not reported twice.
        if (requestCode != PURCHASE_REQUEST_CODE || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        // Order matters. A cancel is reported as -1005 even with null data; after that, null data
        // is reported as -1002, any other non-OK result code as -1006, and only then is the
        // store's own response code checked.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        } else if (getResponseCodeFromIntent(data) != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(getResponseCodeFromIntent(data), "Problem purchashing item."), null);
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // The purchase is parsed before its signature is checked, so a failed check still
                // hands the listener the purchase, with code -1003.
                Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
                if (!verifyPurchase(purchaseData, dataSignature)) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                            "Signature verification failed for sku " + purchase.getSku()), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            } catch (JSONException | NullPointerException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        // Returns true for every purchase result, success or not, since the result belonged to
        // this helper.
        return true;
    }

    /**
     * Queries the owned purchases and, when asked, the details of the given products; runs the
     * store calls on the calling thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Stops at the first non-OK step and throws its code; a remote failure becomes -1001 and
        // bad JSON becomes -1002. When any owned purchase fails its signature check, the whole
        // call throws -1003, and the partly filled inventory is not returned.
        Inventory inv = new Inventory();
        try {
            int response = queryPurchases(inv);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                response = querySkuDetails(inv, moreSkus);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                }
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    /** queryInventory with details on a worker thread; the listener runs on the main thread. */
    public void queryInventoryAsync(final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        // Created on the calling thread but bound to the main looper, so the listener runs on the
        // main thread whichever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays OK unless the query throws; on failure, the listener gets the exception's
                // result and a null inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(true, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult resultFinal = result;
                final Inventory invFinal = inv;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(resultFinal, invFinal);
                    }
                });
            }
        }).start();
    }

    /** Consumes the purchase on a worker thread; the listener runs on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                try {
                    // A null or empty token fails with -1007 without calling the store.
                    if (token == null || token.isEmpty()) {
                        result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                    } else {
                        int response = mService.consumePurchase(3, mContext.getPackageName(), token);
                        // The store's code is passed on as is; only 0 counts as consumed.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                final IabResult resultFinal = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(resultFinal);
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches owned items page by page. Each continuation token that comes back is sent with the
     * next request, and the loop ends when a page has no token or an empty one. The purchase data
     * and signature lists are matched by index.
     */
    private int queryPurchases(Inventory inv) throws JSONException, RemoteException {
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            // A failing page returns its code at once; purchases from earlier pages stay in the
            // inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A page missing either list is a bad response, -1002.
            if (purchaseDataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
                } else {
                    logDebug("Purchase signature verification FAILED");
                    // An unverified purchase is left out, but it marks the whole query -1003 once
                    // all pages are read.
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && !continueToken.isEmpty());
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // Having no products to look up counts as OK, with no store call.
        if (moreSkus == null || moreSkus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle querySkus = new Bundle();
        // Copied into an ArrayList because the bundle takes only that type.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
        Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        // Without DETAILS_LIST the store's code is returned, or -1002 when that code reads OK, so
        // a missing list never passes as success.
        if (!skuDetails.containsKey("DETAILS_LIST")) {
            int response = getResponseCodeFromBundle(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * True only when the signature is the store's RSA (SHA1withRSA) signature of the data under
     * the app's public key; a key or signature that cannot be read refuses the purchase.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The app's key is decoded from base64 as an X.509 public key on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // A null data string throws here and so also ends as false.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Purchase signature could not be verified: " + e);
            return false;
        }
    }

    private static int getResponseCodeFromBundle(Bundle b) {
        // A missing code counts as OK. The value is read through Number, so an Integer or a Long
        // both work (a Long 7 gives 7), and any other type throws ClassCastException.
        Object o = b.get("RESPONSE_CODE");
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    private static int getResponseCodeFromIntent(Intent i) {
        // An intent without extras is read as an empty bundle, and so as OK.
        return getResponseCodeFromBundle(i.getExtras() == null ? new Bundle() : i.getExtras());
    }

    static String getResponseDesc(int code) {
        // For example, 0 gives "0:OK", -1005 gives "-1005:IabHelper error" and 7 gives "7:Store
        // error".
        return code + (code == BILLING_RESPONSE_RESULT_OK ? ":OK" : code < 0 ? ":IabHelper error" : ":Store error");
    }

    private static void logDebug(String msg) {
        // Silent unless enableDebugLogging has been called.
        if (debugLog) Log.d(TAG, msg);
    }
}
