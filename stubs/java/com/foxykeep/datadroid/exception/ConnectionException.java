/*
 * Stand-in for the DataDroid library (not served by any registry): only the members this
 * project calls, written from its callers.
 */
package com.foxykeep.datadroid.exception;

/**
 * A request that did not get a 2xx answer. For an HTTP error the message is the answer's body and
 * the status code its status; for a transport error the status code is 0.
 */
public class ConnectionException extends Exception {

    private final int mStatusCode;

    public ConnectionException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public ConnectionException(Throwable cause) {
        super(cause);
        mStatusCode = 0;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
