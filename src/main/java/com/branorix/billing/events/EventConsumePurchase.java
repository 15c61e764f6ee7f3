/*
 * An event that carries the purchases to consume to the state machine. Its only constructor takes
 * one purchase, so the list always holds exactly one element.
 */
package com.branorix.billing.events;

import com.branorix.billing.statemachine.Event;
import com.branorix.billing.util.Purchase;

import java.util.Collections;
import java.util.List;

/**
 * Asks for purchases to be consumed.
 */
public class EventConsumePurchase extends Event {

    private final List<Purchase> mPurchases;

    public EventConsumePurchase(int id, Purchase purchase) {
        super(id);
        // singletonList gives an unmodifiable list of one, so size() is always 1 and callers
        // cannot add to it.
        mPurchases = Collections.singletonList(purchase);
    }

    public int size() {
        return mPurchases.size();
    }

    public List<Purchase> getPurchases() {
        return mPurchases;
    }
}
