/*
 * Immutable value for one purchase, passed to BillingListener and carried in Inventory and
 * EventConsumePurchase; Inventory files it under getSku().
 */
package com.branorix.billing.util;

/**
 * A purchase of one SKU: the store's token for it, when it was made (milliseconds since the
 * epoch) and its state as the store reports it (0: purchased).
 */
public class Purchase {

    private final String mSku;
    private final String mToken;
    private final long mPurchaseTime;
    private final int mPurchaseState;

    /**
     * Values are stored as given, without checks; a null SKU would become a null key in
     * Inventory's map.
     */
    public Purchase(String sku, String token, long purchaseTime, int purchaseState) {
        mSku = sku;
        mToken = token;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
