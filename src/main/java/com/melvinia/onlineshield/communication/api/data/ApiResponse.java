/*
 * Wrapper that each API call returns, pairing typed, parcelable data with the HTTP status.
 * failed() folds both checks into one, so callers test only that.
 */
package com.melvinia.onlineshield.communication.api.data;

import android.os.Parcelable;

/**
 * Result of one API call: the parsed data (null when the body could not be parsed or the call
 * failed), the HTTP status and, for some errors, the server's message.
 */
public class ApiResponse<T extends Parcelable> {

    public final T data;
    public final int httpCode;
    public final String message;

    /**
     * A successful answer: the status is 200.
     */
    public ApiResponse(T data) {
        this(data, 200, null);
    }

    /**
     * A failed call, known only by its status; 0 when no answer came.
     */
    public ApiResponse(int httpCode) {
        this(null, httpCode, null);
    }

    public ApiResponse(T data, int httpCode, String message) {
        this.data = data;
        this.httpCode = httpCode;
        this.message = message;
    }

    /**
     * True when the status is not 2xx or no data could be parsed.
     */
    public boolean failed() {
        // Integer division groups statuses by hundreds: 204 gives 2 and passes, while 302 gives 3
        // and 0 gives 0, and both fail; a 200 with null data also fails.
        return data == null || httpCode / 100 != 2;
    }
}
