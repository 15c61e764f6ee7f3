/*
 * Drives Billing in Robolectric, where callbacks posted to the main looper run only when idle()
 * drains it. Answers is both the listener and the follow-up driver: a finished setup triggers a
 * query, and a query that finds the yearly purchase triggers its consumption. Each test then reads
 * the last answers that were stored. Together the tests cover the setup, purchase, consume and
 * requery cycle, and a purchase requested before setup has finished.
 */
package com.branorix.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.branorix.billing.util.IabHelper;
import com.branorix.billing.util.IabResult;
import com.branorix.billing.util.Inventory;
import com.branorix.billing.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Both SKUs are queried together; only YEARLY is bought and consumed.
     */
    private static final String YEARLY = "com.melvinia.sos2yearly";
    private static final String MONTHLY = "com.melvinia.sos2monthly";
    private static final String[] SKUS = {YEARLY, MONTHLY};

    /**
     * Queries once setup is done and consumes what a query finds, from inside the callbacks as
     * MainActivity2 does; keeps the last answers.
     */
    private class Answers implements BillingListener {
        Inventory inventory;
        IabResult purchaseResult;
        Purchase purchase;
        IabResult consumeResult;
        Purchase consumed;

        @Override
        public void onIabSetupFinished(IabResult result) {
            // A failed setup fails the test inside the callback, before any query is made.
            assertTrue(result.isSuccess());
            billing.queryInventory(null, SKUS);
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            inventory = inv;
            // Consuming from inside the query callback means one queryInventory plus idle() drives
            // a whole query and consume cycle.
            if (inv.getPurchase(YEARLY) != null) {
                billing.consumeItem(inv.getPurchase(YEARLY));
            }
        }

        @Override
        public void onConsumeFinished(IabResult result, Purchase p) {
            consumeResult = result;
            consumed = p;
        }

        @Override
        public void onConsumeMultiFinished(List<IabResult> results, List<Purchase> purchases) {
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase p) {
            purchaseResult = result;
            purchase = p;
        }
    }

    private final Answers answers = new Answers();
    private Activity activity;
    private Billing billing;

    @Before
    public void setUp() {
        // setup() takes the activity through its lifecycle to resumed, so Billing receives an
        // activity that is running.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing = new Billing(activity, answers, "key", 1024);
    }

    /**
     * Runs every task posted to the main looper, delivering the answers queued since the last
     * call, including ones those tasks posted in turn.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeAnswersUnpaidUntilATestRecordsAPayment() {
        billing.startSetup();
        // One idle covers both setup and the query the listener starts, so the inventory is
        // already filled when the asserts run.
        idle();
        assertEquals(BillingState.READY, billing.getState());
        assertEquals(MONTHLY, answers.inventory.getSkuDetails(MONTHLY).getSku());
        assertEquals(YEARLY, answers.inventory.getSkuDetails(YEARLY).getSku());
        assertNull(answers.inventory.getPurchase(YEARLY));

        billing.purshaseItem(activity, YEARLY);
        idle();
        // Without a recorded payment, the purchase is expected to fail and deliver no Purchase.
        assertFalse(answers.purchaseResult.isSuccess());
        assertNull(answers.purchase);

        // After recording a payment for YEARLY, the same purchase call is expected to succeed.
        IabHelper.recordPayment(YEARLY);
        billing.purshaseItem(activity, YEARLY);
        idle();
        assertTrue(answers.purchaseResult.isSuccess());
        assertEquals(YEARLY, answers.purchase.getSku());

        // The query reports the purchase and the listener consumes it.
        billing.queryInventory(null, SKUS);
        idle();
        assertTrue(answers.consumeResult.isSuccess());
        // Matching tokens show that the consumed item is the purchase just made, not some other
        // entry.
        assertEquals(answers.purchase.getToken(), answers.consumed.getToken());

        // A second query after the consume is expected to find no YEARLY purchase, so consuming
        // removes it from the inventory.
        billing.queryInventory(null, SKUS);
        idle();
        assertNull(answers.inventory.getPurchase(YEARLY));
        assertEquals(BillingState.READY, billing.getState());
    }

    @Test
    public void purchasePostedOutsideReadyIsNotStarted() {
        billing.startSetup();
        // Right after startSetup the state is still SETUP, because setup finishes only when the
        // looper is drained.
        assertEquals(BillingState.SETUP, billing.getState());
        billing.purshaseItem(activity, YEARLY);
        idle();

        assertEquals(BillingState.READY, billing.getState());
        // After idle the state reaches READY, yet no purchase answer arrives. The early purchase
        // call is dropped, not kept until READY.
        assertNull(answers.purchaseResult);
    }
}
