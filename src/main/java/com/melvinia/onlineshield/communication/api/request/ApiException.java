/*
 * Checked exception that carries an API error code, which callers read back through getCode.
 */
package com.melvinia.onlineshield.communication.api.request;

public class ApiException extends Exception {
    private final String code;

    public ApiException(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
