/*
 * Parses one store purchase from its JSON and keeps the raw JSON and signature unchanged next to
 * the fields it extracts. The token is read from "token" and falls back to "purchaseToken".
 * Missing keys give empty strings rather than errors, while JSON that does not parse makes the
 * constructor throw JSONException.
 */
package jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON and the store's signature of that JSON.
 */
public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String token;
    private final String originalJson;
    private final String signature;

    /**
     * itemType is stored as passed; the JSON is not consulted for it.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return orderId; }
    public String getSku() { return sku; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
}
