/*
 * Keeps the owned purchases keyed by sku, so a later lookup by sku answers whether that sku is
 * owned.
 */
package selnozo.com.disturb.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user owns, as IabHelper's inventory query found it: the owned purchases by sku.
 */
public class Inventory {
    Map<String, Purchase> purchases = new HashMap<>();

    Inventory() { }

    /** The owned purchase of this sku, or null when the user does not own it. */
    public Purchase getPurchase(String sku) { return purchases.get(sku); }

    /**
     * A second purchase with the same sku replaces the first.
     */
    void addPurchase(Purchase p) { purchases.put(p.getSku(), p); }
}
