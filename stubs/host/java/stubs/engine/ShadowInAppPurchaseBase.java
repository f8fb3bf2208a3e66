/* Stand-in for the engine's side of InAppPurchaseBase's native methods (see stubs.Engine). */
package stubs.engine;

import jp.co.oblato.monsterstrike.InAppPurchaseBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.Engine;

@Implements(InAppPurchaseBase.class)
public class ShadowInAppPurchaseBase {

    @Implementation
    protected static void setLastAppStoreError(int errorCode) {
        Engine.received("InAppPurchaseBase.setLastAppStoreError", errorCode);
    }

    @Implementation
    protected static int getItemPriceFromProductIdStr(String productId) {
        Engine.received("InAppPurchaseBase.getItemPriceFromProductIdStr", productId);
        return Engine.itemPrice;
    }

    @Implementation
    protected static long getInvitationID() {
        Engine.received("InAppPurchaseBase.getInvitationID");
        return Engine.invitationId;
    }
}
