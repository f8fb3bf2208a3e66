/*
 * Collects what a billing query found: product details and owned purchases, each keyed by product
 * id, so a later entry with the same id replaces the earlier one.
 */
package jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the owned purchases that a query found.
 */
public class Inventory {
    public Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public boolean hasDetails(String sku) { return skuMap.containsKey(sku); }
    public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }
    /**
     * Returns null when no purchase is kept for sku.
     */
    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }

    void addSkuDetails(SkuDetails d) { skuMap.put(d.getSku(), d); }
    void addPurchase(Purchase p) { purchaseMap.put(p.getSku(), p); }
}
