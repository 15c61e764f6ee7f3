/*
 * Callback interface that receives an API error code string through onApiError.
 */
package com.melvinia.onlineshield.communication.api.request;

public interface ApiErrorHandler {
    void onApiError(String code);
}
