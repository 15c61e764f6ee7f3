/*
 * An event holding what launching a purchase needs, read back through the getters when the state
 * machine handles it: the Activity to start from, the SKU and the request code.
 */
package com.branorix.billing.events;

import android.app.Activity;

import com.branorix.billing.statemachine.Event;

/**
 * Asks for the purchase flow of one SKU, started from the given Activity.
 */
public class EventStartPurshase extends Event {

    private final Activity mActivity;
    private final String mSku;
    private final int mRequestCode;

    /**
     * The id picks the transition; the other arguments are kept as given, without checks.
     */
    public EventStartPurshase(int id, Activity activity, String sku, int requestCode) {
        super(id);
        mActivity = activity;
        mSku = sku;
        mRequestCode = requestCode;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getSku() {
        return mSku;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
