/*
 * Sends Adjust tracking events from an IntentService, whose onHandleIntent runs on a worker thread
 * where the blocking advertising-id lookup is allowed. Callers use the static start methods, which
 * pack an action string and extras into an Intent. onHandleIntent reads them back, builds an
 * AdjustEvent with a token from EnvProvider and hands it to sendEvent. sendEvent attaches the
 * Google advertising id as a GAID callback parameter when ad tracking is not limited, then calls
 * Adjust.trackEvent. The Currency enum turns the passed price into the revenue reported with
 * purchases.
 */
package jp.co.oblato.monsterstrike.ad;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import jp.co.oblato.monsterstrike.CrashlyticsHelper;

public class AdjustEventSendService extends IntentService {

    private static final String TAG = AdjustEventSendService.class.getSimpleName();
    /**
     * Created with this service as context during construction. It records lookup failures and
     * unknown actions.
     */
    private final CrashlyticsHelper crashlytics = CrashlyticsHelper.getInstance(this);

    private static final String ACTION_Open = "jp.co.oblato.monsterstrike.ad.action.Open";
    private static final String ACTION_DID_BECOME_ACTIVE_EVENT = "jp.co.oblato.monsterstrike.ad.action.DidBecomeActiveEvent";
    private static final String ACTION_PURCHASE = "jp.co.oblato.monsterstrike.ad.action.Purchase";
    private static final String ACTION_ACHIEVEMENT_UNLOCKED = "jp.co.oblato.monsterstrike.ad.action.AchievementUnlocked";
    private static final String EXTRA_PRICE = "jp.co.oblato.monsterstrike.ad.extra.PRICE";
    private static final String EXTRA_USER_ID = "jp.co.oblato.monsterstrike.ad.extra.USER_ID";
    private static final String EXTRA_CURRENCY = "jp.co.oblato.monsterstrike.ad.extra.CURRENCY";

    public AdjustEventSendService() {
        super("AdjustEventSendService");
    }

    /**
     * Returns null when the Play services lookup throws, when no info comes back, or when ad
     * tracking is limited. Failures are logged, not thrown.
     */
    private String getAdvertisingId() {
        String advertisingId = null;
        try {
            final AdvertisingIdClient.Info advertisingIdInfo =
                    AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            if (advertisingIdInfo != null
                    && !advertisingIdInfo.isLimitAdTrackingEnabled()) {
                advertisingId = advertisingIdInfo.getId();
            }
        } catch (GooglePlayServicesRepairableException
                | IOException
                | GooglePlayServicesNotAvailableException e) {
            crashlytics.logException(e);
        }
        return advertisingId;
    }

    private void sendEvent(final AdjustEvent event) {
        final String advertisingId = getAdvertisingId();
        // Without an id the event is still tracked, just without the GAID parameter.
        if (advertisingId != null) {
            event.addCallbackParameter("GAID", advertisingId);
        }
        Adjust.trackEvent(event);
    }

    public static void startActionAchievementUnlocked(
            final Context context,
            final String userId,
            final int achievementID
    ) {
        new AdjustEvent(EnvProvider.Adjust.getKeyAchievementUnlock())
            .addCallbackParameter("USER_ID", userId);
        // Only the action and the user id travel in the intent; onHandleIntent rebuilds the event
        // from them.
        Intent intent = new Intent(context, AdjustEventSendService.class);
        intent.setAction(ACTION_ACHIEVEMENT_UNLOCKED);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startService(intent);
    }

    public static void startActionOpen(final Context context) {
        Intent intent = new Intent(context, AdjustEventSendService.class);
        intent.setAction(ACTION_Open);
        context.startService(intent);
    }

    public static void startActionPurchase(
            final Context context,
            final String userId,
            final double price,
            final Currency currency
    ) {
        Intent intent = new Intent(context, AdjustEventSendService.class);
        intent.setAction(ACTION_PURCHASE);
        // The currency travels as its code string and is turned back into an enum by
        // Currency.fromName in onHandleIntent.
        intent.putExtra(EXTRA_PRICE, Double.valueOf(price));
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_CURRENCY, currency.getCode());
        context.startService(intent);
    }

    public static void startDidBecomeActiveEvent(final Context context) {
        Intent intent = new Intent(context, AdjustEventSendService.class);
        intent.setAction(ACTION_DID_BECOME_ACTIVE_EVENT);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Null intents are ignored.
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_PURCHASE.equals(action)) {
            // A missing price reads as 0.0, and a missing or unrecognised currency becomes
            // UNKNOWN.
            final double price = intent.getDoubleExtra(EXTRA_PRICE, 0.0);
            final String userId = intent.getStringExtra(EXTRA_USER_ID);
            final Currency currency =Currency
                    .fromName(intent.getStringExtra(EXTRA_CURRENCY));
            final AdjustEvent event = new AdjustEvent(EnvProvider.Adjust.getKeyPurchace());
            // Example: price 480 with USD gives a revenue of 4.8 in USD. With UNKNOWN the price
            // passes through unchanged with an empty currency code.
            event.setRevenue(currency.convertRevenue(price), currency.getCode());
            event.addCallbackParameter("USER_ID", userId);
            sendEvent(event);
        } else if (ACTION_ACHIEVEMENT_UNLOCKED.equals(action)) {
            final String userId = intent.getStringExtra(EXTRA_USER_ID);
            final String eventToken = EnvProvider.Adjust.getKeyAchievementUnlock();
            final AdjustEvent event = new AdjustEvent(eventToken);
            event.addCallbackParameter("USER_ID", userId);
            sendEvent(event);
        } else if (ACTION_Open.equals(action)) {
            // Open and become-active both send a plain event under the app token, with no
            // parameters beyond GAID.
            sendEvent(new AdjustEvent(EnvProvider.Adjust.getAppToken()));
        } else if (ACTION_DID_BECOME_ACTIVE_EVENT.equals(action)) {
            sendEvent(new AdjustEvent(EnvProvider.Adjust.getAppToken()));
        } else {
            // Unrecognised actions send nothing and are only logged.
            crashlytics.log(TAG, "unknown event:" + action);
        }
    }

    /**
     * Pairs a currency code with the divisor that turns the caller's price into the revenue value.
     * UNKNOWN has an empty code and a divisor of 1.
     */
    public enum Currency {
        USD("USD", 100),
        UNKNOWN("");

        private final String code;
        private final int multiplier;

        Currency(final String code, final int multiplier) {
            this.code = code;
            this.multiplier = multiplier;
        }

        Currency(final String code) {
            this(code, 1);
        }

        public final String getCode() {
            return code;
        }

        /**
         * Matches on the code string, not the enum name. A null or unmatched code yields UNKNOWN,
         * because code.equals(null) is false.
         */
        public static Currency fromName(final String currencyCode) {
            for (Currency currency : Currency.values()) {
                if (currency.code.equals(currencyCode)) return currency;
            }
            return UNKNOWN;
        }

        /**
         * Plain floating-point division with no rounding here, so USD 199 becomes 1.99.
         */
        public final double convertRevenue(final double amount) {
            return amount / multiplier;
        }
    }
}
