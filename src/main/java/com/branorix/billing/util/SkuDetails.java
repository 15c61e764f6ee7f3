/*
 * Immutable store listing for one SKU, built only within this package and kept in Inventory under
 * getSku(). The price is display text, not a number.
 */
package com.branorix.billing.util;

/**
 * A product as the store lists it: SKU, title, description and price as display text.
 */
public class SkuDetails {

    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    SkuDetails(String sku, String title, String description, String price) {
        mSku = sku;
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }
}
