package jp.co.oblato.monsterstrike;

/**
 * Reports the end of an Alipay payment to the engine, which polls InAppPurchaseBase.getStatus():
 * "9000" (paid) finishes the purchase and keeps its parameter for getLastPurchasesOriginalParam,
 * "6001" (cancelled by the user) is a cancel, anything else an error.
 */
public class AlipayCallback {

    public void onPayFinished(String param, String resultStatus) {
        if ("9000".equals(resultStatus)) {
            // The parameter is stored before the status changes, so a poll that sees BUY_FINISH
            // finds it set.
            InAppPurchaseBase.targetOriginalParam = param;
            InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_FINISH);
        } else if ("6001".equals(resultStatus)) {
            InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_CANCEL);
        } else {
            // A null resultStatus also ends up here as an error.
            InAppPurchaseBase.setStatus(InAppPurchaseBase.IN_APP_PURCHASE_STATUS__PRODUCT_ID_BUY_ERROR);
        }
    }
}
