/*
 * Runs the client registration call for a datadroid request service: it reads the client UUID,
 * username and password from the request, sends them with a POST through RegisterUser, and returns
 * a bundle holding the HTTP status, the API result code and the username.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.RegisterUser;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.RegisterUserDTO;

public class RegisterUserOperation implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException, CustomRequestException {
        String uuidString = request.getString("com.sos.client.uuid");
        String username = request.getString("com.sos.username");
        String password = request.getString("com.sos.password");
        RegisterUser call = new RegisterUser(context, uuidString, username, password);
        ApiResponse<RegisterUserDTO> response = call.runPost();
        Bundle bundle = new Bundle();
        bundle.putInt("com.sos.http.code"       , response.httpCode);
        bundle.putString("com.sos.api.code"     , response.data.getCode());
        // The username is echoed back under the email key, so the request listener gets it
        // together with the registration outcome without keeping the original request.
        bundle.putString("com.sos.email"        , username);
        return bundle;
    }

}
