/*
 * Stand-in for the app store's billing service, which can't be had here: only the members
 * Billing calls, written from its callers. It answers unpaid. Setup succeeds; a query returns
 * SkuDetails for the SKUs asked for and the purchases recorded; a purchase flow fails unless a
 * test's own call to recordPayment has recorded a payment for that SKU. Nothing in src/main calls
 * recordPayment, so no start, setting or default passes a purchase check. Every answer comes
 * later on the main thread, as the store's would.
 */
package com.branorix.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers setup, queries, purchase flows and consumption from an in-memory record of payments.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** Paid, unconsumed purchases by SKU, shared by all helpers as a store account would be. */
    private static final Map<String, Purchase> sPaid = new HashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Records a payment for the SKU, as a test's own call only: its purchase flow then succeeds
     * and queries report it until it is consumed.
     */
    public static void recordPayment(String sku) {
        sPaid.put(sku, new Purchase(sku, UUID.randomUUID().toString(), System.currentTimeMillis(), 0));
    }

    /**
     * The key would verify the store's signatures; the stand-in signs nothing.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mMainHandler.post(() -> listener.onIabSetupFinished(new IabResult(true, "Setup done")));
    }

    /**
     * Details for the SKUs of both lists (either may be null) when querySkuDetails is set; every
     * recorded purchase.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        if (querySkuDetails) {
            List<String> skus = new ArrayList<>();
            if (moreItemSkus != null) skus.addAll(moreItemSkus);
            if (moreSubsSkus != null) skus.addAll(moreSubsSkus);
            for (String sku : skus) {
                inventory.addSkuDetails(new SkuDetails(sku, sku, "Store stand-in: no real product", "n/a"));
            }
        }
        for (Purchase purchase : sPaid.values()) {
            inventory.addPurchase(purchase);
        }
        mMainHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(true, "Inventory"), inventory));
    }

    /**
     * No store screen is shown: the flow finishes at once, unpaid unless a payment was recorded.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               final OnIabPurchaseFinishedListener listener) {
        final Purchase purchase = sPaid.get(sku);
        final IabResult result = purchase != null
                ? new IabResult(true, "Purchased " + sku)
                : new IabResult(false, "Not paid: the store stand-in takes no payment");
        mMainHandler.post(() -> listener.onIabPurchaseFinished(result, purchase));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = consume(purchase);
        mMainHandler.post(() -> listener.onConsumeFinished(purchase, result));
    }

    public void consumeAsync(final List<Purchase> purchases,
                             final OnConsumeMultiFinishedListener listener) {
        final List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        mMainHandler.post(() -> listener.onConsumeMultiFinished(purchases, results));
    }

    /**
     * No store screen was started, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Only a purchase this stand-in handed out, and not consumed yet, is consumed. */
    private static IabResult consume(Purchase purchase) {
        if (sPaid.remove(purchase.getSku(), purchase)) {
            return new IabResult(true, "Consumed " + purchase.getSku());
        }
        return new IabResult(false, "Not owned: " + purchase.getSku());
    }
}
