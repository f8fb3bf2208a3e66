/*
 * Tests InAppPurchase against a stub PlayStore and a stub Engine that records the calls the Java
 * side makes back to the game. setUp resets the static purchase status and requested product and
 * sets Engine.invitationId. startWithStore binds the store with one product, gem, starts
 * MonsterStrike and requests product data. buy sets the SKU, starts the purchase and passes the
 * store's answer to onActivityResult with request code 826. Each step is checked by reading the
 * static status from InAppPurchase.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Engine;
import stubs.PlayStore;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private PlayStore store;
    private MonsterStrike game;

    @Before
    public void setUp() throws Exception {
        // Status and the requested product live in static state that outlives each test's
        // activity, so they are reset before every test.
        InAppPurchase.setStatus(InAppPurchase.IN_APP_PURCHASE_STATUS__WAIT);
        InAppPurchase.resetRequestProductId();
        // A non-zero invitationId is needed, since purchaseOutcomes shows that 0 makes
        // startBuyProduct stop at -995.
        Engine.invitationId = 1001;
    }

    private void startWithStore() throws Exception {
        store = PlayStore.bind(RuntimeEnvironment.getApplication());
        // The price 1990000 is read back as 1.99, so the value is divided by 1,000,000.
        store.addProduct("gem", 1990000, "$1.99", "Gem", "A shiny gem", "USD");
        game = Robolectric.buildActivity(MonsterStrike.class).setup().get();
        // Runs the work the activity posted during setup before product data is requested.
        idle();
        InAppPurchase.setProductId("gem");
        InAppPurchase.requestProductDataStart();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int buy(String sku) throws Exception {
        InAppPurchase.setBuyProductId(sku);
        InAppPurchase.startBuyProduct();
        // answer gives the store's reply as a result code and an Intent, which buy hands to the
        // activity as if the purchase screen had returned.
        Object[] answer = store.answer();
        game.onActivityResult(826, (Integer) answer[0], (Intent) answer[1]);
        return InAppPurchase.getStatus();
    }

    @Test
    public void setupWithoutStoreReportsError() {
        // No PlayStore is bound here, so setup gives status -999, store error 400003 and no IAB
        // service.
        Robolectric.buildActivity(MonsterStrike.class).setup();
        idle();
        assertEquals(-999, InAppPurchase.getStatus());
        assertEquals(400003, Engine.last("InAppPurchaseBase.setLastAppStoreError")[0]);
        assertEquals(false, InAppPurchase.isIabService());
    }

    @Test
    public void productDataGivesDetailsOfTheStore() throws Exception {
        startWithStore();
        assertTrue(InAppPurchase.isIabService());
        // After the product data request the status is 3; the fraction-digits value for USD reads
        // 0.01.
        assertEquals(3, InAppPurchase.getStatus());
        assertEquals(1.99, InAppPurchase.getProductPriceValue("gem"), 1e-9);
        assertEquals("$1.99", InAppPurchase.getProductPrice("gem"));
        assertEquals("Gem", InAppPurchase.getProductTitle("gem"));
        assertEquals("A shiny gem", InAppPurchase.getProductDescription("gem"));
        assertEquals("USD", InAppPurchase.getProductCurrency("gem"));
        assertEquals(0.01, InAppPurchase.getDefaultFractionDigits("gem"), 1e-9);
        // An unknown SKU gives the string ERROR rather than null.
        assertEquals("ERROR", InAppPurchase.getProductTitle("unknown"));
    }

    @Test
    public void purchaseOutcomes() throws Exception {
        startWithStore();
        Engine.invitationId = 0;
        // With invitationId 0 the purchase stops before reaching the store, leaving status -995.
        InAppPurchase.startBuyProduct();
        assertEquals(-995, InAppPurchase.getStatus());
        Engine.invitationId = 1001;

        // With neither fail nor pay set on the store, the purchase gives -998. store.fail(6) gives
        // -997 and store error 400006, which is 400000 plus the code.
        assertEquals(-998, buy("gem"));
        store.fail(6);
        assertEquals(-997, buy("gem"));
        assertEquals(400006, Engine.last("InAppPurchaseBase.setLastAppStoreError")[0]);
        // Even after pay the status is -997, this time with store error 400000 - 1003.
        store.pay();
        assertEquals(-997, buy("gem"));
        assertEquals(400000 - 1003, Engine.last("InAppPurchaseBase.setLastAppStoreError")[0]);
    }

    @Test
    public void finishTransactionConsumesOnlyWithDetails() throws Exception {
        startWithStore();
        // An unknown SKU leaves the status at 3, while gem moves it to 100.
        InAppPurchase.setBuyProductId("unknown");
        InAppPurchase.finishTransaction();
        assertEquals(3, InAppPurchase.getStatus());

        InAppPurchase.setBuyProductId("gem");
        InAppPurchase.finishTransaction();
        assertEquals(100, InAppPurchase.getStatus());
        // Polls up to 100 times at 10 ms while draining the looper, giving any background consume
        // about a second; consumed must still be empty afterwards.
        for (int i = 0; i < 100 && store.consumed.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(100, InAppPurchase.getStatus());
        assertTrue(store.consumed.isEmpty());
    }

    @Test
    public void alipayPurchaseEndsUnpaid() throws Exception {
        Robolectric.buildActivity(MonsterStrike.class).setup();
        // Status is 7 right after the call and is polled for up to about 2 seconds (200 x 10 ms).
        // It must end at -998 with an empty original parameter.
        InAppPurchase.startAlipayPurchase("order=1");
        assertEquals(7, InAppPurchase.getStatus());
        for (int i = 0; i < 200 && InAppPurchase.getStatus() == 7; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(-998, InAppPurchase.getStatus());
        assertEquals("", InAppPurchase.getLastPurchasesOriginalParam());
    }
}
