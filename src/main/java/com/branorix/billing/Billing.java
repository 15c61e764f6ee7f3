/*
 * Wraps IabHelper billing calls in a small state machine, so that setup, inventory queries,
 * purchases and consumes run one at a time. Public methods only post numbered events. Each state's
 * onEntry starts the matching IabHelper call using data carried on the event. IabHelper callbacks
 * come back through the listener fields. Each callback posts a "finished" event that returns the
 * machine to Ready, or to Uninitialized when setup fails, and then forwards the result to
 * BillingListener. Setup must succeed first, since only Ready has transitions for the query,
 * purchase and consume events.
 */
package com.branorix.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.branorix.billing.events.EventConsumePurchase;
import com.branorix.billing.events.EventStartPurshase;
import com.branorix.billing.statemachine.Event;
import com.branorix.billing.statemachine.State;
import com.branorix.billing.statemachine.StateMachine;
import com.branorix.billing.statemachine.StateMachineLogger;
import com.branorix.billing.statemachine.Transition;
import com.branorix.billing.util.IabHelper;
import com.branorix.billing.util.IabResult;
import com.branorix.billing.util.Inventory;
import com.branorix.billing.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Billing {

    private static final String TAG = Billing.class.getSimpleName();
    /**
     * May be null. Every callback checks it before forwarding, so state changes still happen
     * without a listener.
     */
    BillingListener mListener;
    /**
     * Taken from the constructor's inAppPurchaseResultCode and copied into every
     * EventStartPurshase. It becomes the request code of the purchase flow.
     */
    private Integer mRequestCode;

    // event listeners
    private IabHelper.QueryInventoryFinishedListener mQueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Billing.this.onQueryInventoryFinished(result, inv);
        }
    };
    private IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            Billing.this.onIabSetupFinished(result);
        }
    };
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Billing.this.onIabPurchaseFinished(result, purchase);
        }
    };
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // IabHelper delivers purchase before result, and the call swaps them to match the
            // private handler's (result, purchase) order.
            Billing.this.onConsumeFinished(result, purchase);
        }
    };
    private IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(
                List<Purchase> purchases,
                List<IabResult> results
        ) {
            // Arguments are swapped here too, so the private handler receives the results list
            // first.
            Billing.this.onConsumeMultiFinished(results, purchases);
        }
    };
    private Context mContext;
    private IabHelper mHelper;
    private StateMachine mFsm;

    public Billing(
            Context context,
            BillingListener listener,
            String base64PublicKey,
            int inAppPurchaseResultCode
    ) {
        mContext = context;
        mListener = listener;
        mHelper = new IabHelper(mContext, base64PublicKey);
        mFsm = new StateMachine();

        // Builds and starts the machine in Uninitialized. No IabHelper call is made until
        // startSetup posts event 1.
        createStateMachine();
        mRequestCode = inAppPurchaseResultCode;
    }

    public void startSetup() {
        // event 1: start setup
        mFsm.postEvent(1);
    }

    /**
     * A null array leaves its key out of the Bundle. onEnteredQueryInventory then reads null for
     * that key and passes it to IabHelper as no extra SKUs.
     */
    public void queryInventory(String[] moreItemSkus, String[] moreSubsSkus) {
        Bundle extras = new Bundle();
        if (moreItemSkus != null) {
            extras.putStringArrayList("more_skus",
                    new ArrayList<>(Arrays.asList(moreItemSkus))
            );
        }
        if (moreSubsSkus != null) {
            extras.putStringArrayList("subs_skus",
                    new ArrayList<>(Arrays.asList(moreSubsSkus))
            );
        }
        // event 4: query inventory
        mFsm.postEvent(new Event(4, extras));
    }

    /**
     * The SKU and activity travel inside the event, because the Purchase state's onEntry needs
     * them to launch the flow.
     */
    public void purshaseItem(Activity activity, String sku) {
        // event 6: start purchase
        mFsm.postEvent(
                new EventStartPurshase(6, activity, sku, mRequestCode)
        );
    }

    /**
     * Wraps the purchase in an EventConsumePurchase. onEnteredConsume picks the single or multi
     * consume call by the event's size.
     */
    public void consumeItem(Purchase purchase) {
        // event 8: consume
        mFsm.postEvent(new EventConsumePurchase(8, purchase));
    }

    /**
     * Passes the activity result to IabHelper and returns its answer unchanged. The purchase
     * callback, and so event 7, arrive through IabHelper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each State below is built with a BillingState tag, so this cast holds for all six states.
     */
    public BillingState getState() {
        return (BillingState) mFsm.getCurrentState().getTag();
    }

    // internal event handlers
    private void onIabSetupFinished(IabResult result) {
        // On failure the machine returns to Uninitialized, where event 1 can start setup again.
        // The event is posted before the listener hears the result.
        if (result.isSuccess()) {
            // event 2: setup succeeded
            mFsm.postEvent(2);
        } else {
            // event 3: setup failed
            mFsm.postEvent(3);
        }
        if (null != mListener) {
            mListener.onIabSetupFinished(result);
        }
    }

    private void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // Event 5 is posted whether or not the query succeeded, so a failed query still returns
        // the machine to Ready.
        Log.d(TAG, String.format("onQueryInventoryFinished(): success=%b; message=%s",
                result.isSuccess(), result.getMessage()
        ));
        // event 5: query finished
        mFsm.postEvent(5);

        if (null != mListener) {
            mListener.onQueryInventoryFinished(result, inventory);
        }
    }

    private void onConsumeFinished(IabResult result, Purchase purchase) {
        // Event 9 is posted regardless of success, so a failed consume also leaves Consume.
        Log.d(TAG, "onConsumeFinished(): " + result.isSuccess());
        // event 9: consume finished
        mFsm.postEvent(9);

        if (null != mListener) {
            mListener.onConsumeFinished(result, purchase);
        }
    }

    private void onConsumeMultiFinished(List<IabResult> result, List<Purchase> purchase) {
        // Both consume paths post the same event 9, because the Consume state has a single exit
        // transition.
        Log.d(TAG, "onConsumeMultiFinished() ");
        // event 9: consume finished
        mFsm.postEvent(9);
        if (null != mListener) {
            mListener.onConsumeMultiFinished(result, purchase);
        }
    }

    private void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // Event 7 is posted even when the purchase fails or is cancelled, returning the machine to
        // Ready.
        Log.d(TAG, "onIabPurchaseFinished(): " + result.isSuccess());
        // event 7: purchase finished
        mFsm.postEvent(7);
        if (null != mListener) {
            mListener.onIabPurchaseFinished(result, purchase);
        }
    }

    // state machine
    private void createStateMachine() {
        // Every state except Uninitialized overrides onEntry, so going back to Uninitialized after
        // a failed setup starts no IabHelper work.
        mFsm.addLogger(new StateMachineLogger(TAG));

        // create states
        State uninitializedState = new State("Uninitialized", BillingState.UNINITIALIZED);
        State setupState = new State("Setup", BillingState.SETUP) {
            @Override
            public void onEntry(Event event) {
                onEnteredSetup(event);
            }
        };
        State readyState = new State("Ready", BillingState.READY) {
            @Override
            public void onEntry(Event event) {
                onEnteredReady(event);
            }
        };
        State queryState = new State("Query", BillingState.QUERY) {
            @Override
            public void onEntry(Event event) {
                onEnteredQueryInventory(event);
            }
        };
        State purchaseState = new State("Purchase", BillingState.PURCHASE) {

            @Override
            public void onEntry(Event event) {
                onEnteredPurchase(event);
            }
        };
        State consumeState = new State("Consume", BillingState.CONSUME) {
            @Override
            public void onEntry(Event event) {
                onEnteredConsume(event);
            }
        };

        // create transitions for the state machine
        Transition startSetup = new Transition(1, setupState);
        uninitializedState.addTransition(startSetup);
        mFsm.addState(uninitializedState);

        // The Setup state leaves only through the outcome of IabHelper setup: 2 leads to Ready, 3
        // back to Uninitialized.
        Transition setupFinishedSuccess = new Transition(
                2, readyState
        );
        Transition setupFinishedError = new Transition(
                3, uninitializedState
        );
        setupState.addTransition(setupFinishedSuccess);
        setupState.addTransition(setupFinishedError);
        mFsm.addState(setupState);

        // Ready is the hub and the only state with transitions for events 4, 6 and 8. For example,
        // posting 6 while Query is active finds no transition in Query's table.
        Transition startQueryInventory = new Transition(4, queryState);
        Transition purchase = new Transition(6, purchaseState);
        Transition consume = new Transition(8, consumeState);
        readyState.addTransition(startQueryInventory);
        readyState.addTransition(purchase);
        readyState.addTransition(consume);
        mFsm.addState(readyState);

        // Each busy state has exactly one exit, and it leads back to Ready.
        Transition queryInventoryFinished = new Transition(5, readyState);
        queryState.addTransition(queryInventoryFinished);
        mFsm.addState(queryState);

        Transition purchaseFinished = new Transition(7, readyState);
        purchaseState.addTransition(purchaseFinished);
        mFsm.addState(purchaseState);

        Transition consumeFinished = new Transition(9, readyState);
        consumeState.addTransition(consumeFinished);
        mFsm.addState(consumeState);

        // setInitialState runs before start, after every state and transition has been registered.
        mFsm.setInitialState(uninitializedState);
        mFsm.start();
    }

    private void onEnteredSetup(Event event) {
        Log.d(TAG, "onEnteredSetup(): " + event.toString());
        // Setup completion arrives through mSetupFinishedListener, which posts event 2 or 3.
        mHelper.startSetup(mSetupFinishedListener);
    }

    /**
     * Entry only logs. Ready waits for the next public call to post an event.
     */
    private void onEnteredReady(Event event) {
        Log.d(TAG, "onEnteredReady(): " + event.toString());
    }

    private void onEnteredPurchase(Event event) {
        // Purchase must be entered with an EventStartPurshase. A plain Event numbered 6 throws
        // here instead of launching a flow.
        if (!(event instanceof EventStartPurshase)) {
            throw new IllegalArgumentException(
                    "Expected event of type " + EventStartPurshase.class.toString()
            );
        }

        EventStartPurshase startPurshaseEvent = (EventStartPurshase) event;
        // Every SKU goes through the subscription purchase flow, including ones meant as in-app
        // items.
        mHelper.launchSubscriptionPurchaseFlow(
                startPurshaseEvent.getActivity(),
                startPurshaseEvent.getSku(),
                startPurshaseEvent.getRequestCode(),
                mPurchaseFinishedListener
        );
    }

    private void onEnteredConsume(Event event) {
        if (!(event instanceof EventConsumePurchase)) {
            throw new IllegalArgumentException(
                    "Expected event of type " + EventConsumePurchase.class.toString()
            );
        }

        EventConsumePurchase cosumePurchaseEvent = (EventConsumePurchase) event;
        // The size picks the callback. With one purchase, onConsumeFinished is called. With two or
        // more, the list goes to the multi listener. With zero, an exception is thrown and no
        // event 9 follows.
        if (cosumePurchaseEvent.size() == 1) {
          mHelper.consumeAsync(cosumePurchaseEvent.getPurchases().get(0), mConsumeFinishedListener);
        }
        else if (cosumePurchaseEvent.size() > 1) {
          mHelper.consumeAsync(cosumePurchaseEvent.getPurchases(), mConsumeMultiFinishedListener);
        } else {
            throw new IllegalArgumentException("Expected at least one Purchase object.");
        }
    }

    private void onEnteredQueryInventory(Event event) {
        Log.d(TAG, "onEnteredQueryInventory(): " + event.toString());

        Bundle consums = event.getExtras();
        // Passes true as the first argument. Either SKU list may be null when queryInventory
        // received no array for it.
        mHelper.queryInventoryAsync(
                true,
                consums.getStringArrayList("more_skus"),
                consums.getStringArrayList("subs_skus"),
                mQueryInventoryListener
        );
    }
}
