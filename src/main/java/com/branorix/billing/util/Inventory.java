/*
 * Lookup tables that code in this package fills after a query, then read by SKU. Both maps are
 * keyed by SKU, so adding a second entry for the same SKU replaces the first.
 */
package com.branorix.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: product details and the purchases owned, each by SKU.
 */
public class Inventory {

    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    Inventory() {
    }

    /**
     * Package-private like addPurchase: callers outside this package can only read an Inventory.
     */
    void addSkuDetails(SkuDetails details) {
        mSkuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    /**
     * Null for a SKU the query did not ask for.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    /**
     * Null unless the SKU is owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
