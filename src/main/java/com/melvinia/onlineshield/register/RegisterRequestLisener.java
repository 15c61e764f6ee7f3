/*
 * Sorts finished register and confirmation requests by HTTP status and request type, and reduces
 * every kind of failure to an exception passed to the handler's onError.
 */
package com.melvinia.onlineshield.register;

import android.accounts.NetworkErrorException;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.api.request.ApiException;
import com.melvinia.onlineshield.communication.api.request.CustomException;

import java.io.IOException;

/**
 * Turns request-manager callbacks into RequestHandler calls for register and confirm.
 */
class RegisterRequestLisener implements RequestManager.RequestListener {

    private final RequestHandler requestHandler;

    interface RequestHandler {
        void onError(Throwable throwable);
        void onRegisterSuccess(String email);
        void onConfirmationSuccess();
    }

    RegisterRequestLisener(final RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

        @Override
        public void onRequestFinished(final Request request,
                final Bundle resultData) {
            // getInt returns 0 when the status key is absent, so a result without it takes the
            // error path; a 200 for any other request type is ignored without a callback.
            if (resultData.getInt("com.sos.http.code") == 200) {
                switch (request.getRequestType()) {
                    case RequestFactory.REQUEST_TYPE_REGISTER_USER:
                        handleRegisterUser(resultData);
                        break;
                    case RequestFactory.REQUEST_TYPE_REGISTER_USER_CONFIRMATION:
                        handleConfirmation(resultData);
                        break;
                }
            } else {
                handleRequestError(resultData);
            }
        }

        private void handleRegisterUser(final Bundle data) {
            // The email is read from the result bundle, not from the request, and is null if the
            // key is missing.
            String eMail = data.getString("com.sos.email");
            requestHandler.onRegisterSuccess(eMail);
        }

        private void handleConfirmation(final Bundle data) {
            requestHandler.onConfirmationSuccess();
        }

        private void handleRequestError(final Bundle data) {
            // The server's error code becomes the exception's code; it is null when the bundle
            // lacks that key, and RegisterActivity still forwards it to the fragment.
            String errorString = data.getString("com.sos.api.code");
            requestHandler.onError(new ApiException(errorString));
        }

        @Override
        public void onRequestConnectionError(final Request request,
                final int statusCode) {
            // The status code is dropped, so the handler only learns that a network error
            // happened.
            requestHandler.onError(new NetworkErrorException());
        }

        @Override
        public void onRequestDataError(final Request request) {
            // Data and custom errors carry no code, so RegisterActivity only hides its progress
            // dialog for them.
            requestHandler.onError(new IOException());
        }

        @Override
        public void onRequestCustomError(final Request request,
                final Bundle resultData) {
            requestHandler.onError(new CustomException());
        }
}
