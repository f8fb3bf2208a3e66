/*
 * Reads one product's details from the store's JSON into strings. Every field uses optString, so
 * an absent key yields an empty string and only unparseable JSON throws. The price is kept as the
 * store's display text, and the micros amount and currency code are kept separately, also as text.
 */
package jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store gives them in JSON.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceMicros;
    private final String currency;
    private final String title;
    private final String description;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        // Callers must parse this string themselves; an absent key leaves "", which Long.parseLong
        // rejects.
        priceMicros = o.optString("price_amount_micros");
        currency = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
    /** The price in millionths of the currency unit, as text, e.g. "1200000000" for 1200. */
    public String getPriceMicros() { return priceMicros; }
    public String getCurrency() { return currency; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
}
