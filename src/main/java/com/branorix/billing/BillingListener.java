/*
 * Callbacks for the billing helper: each method reports how one asynchronous step ended. Every
 * method gets an IabResult for success or failure, plus whatever that step produced.
 */
package com.branorix.billing;

import com.branorix.billing.util.IabResult;
import com.branorix.billing.util.Inventory;
import com.branorix.billing.util.Purchase;

import java.util.List;

/**
 * Hears how each step that Billing starts finished.
 */
public interface BillingListener {

    void onIabSetupFinished(IabResult result);

    void onQueryInventoryFinished(IabResult result, Inventory inventory);

    void onConsumeFinished(IabResult result, Purchase purchase);

    /**
     * results and purchases are in the same order.
     */
    void onConsumeMultiFinished(List<IabResult> results, List<Purchase> purchases);

    /**
     * purchase is null unless the purchase succeeded.
     */
    void onIabPurchaseFinished(IabResult result, Purchase purchase);
}
