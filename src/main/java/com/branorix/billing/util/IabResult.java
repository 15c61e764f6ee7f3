/*
 * Immutable outcome of one billing step, handed to BillingListener callbacks. The constructor is
 * package-private, so only this package builds one.
 */
package com.branorix.billing.util;

/**
 * How a billing call finished: success or failure, with a message.
 */
public class IabResult {

    private final boolean mSuccess;
    private final String mMessage;

    IabResult(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getMessage() {
        return mMessage;
    }
}
