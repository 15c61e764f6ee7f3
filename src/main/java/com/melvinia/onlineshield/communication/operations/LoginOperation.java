/*
 * Posts the client UUID, username and password through LoginUser. It returns both the HTTP status
 * code and the response data, so the caller can check the status before reading the login result.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.LoginUser;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;

/**
 * Logs a user in.
 * 
 * Output : <br>
 * Bundle with the HTTP code and the login response.
 * 
 */
public class LoginOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
	throws ConnectionException, DataException, CustomRequestException {

		String clientUuid = request.getString("com.sos.client.uuid");
		String username = request.getString("com.sos.username");
		// The password is read from the request as a plain string and handed straight to
		// LoginUser; this method keeps no copy of it.
		String password = request.getString("com.sos.password");

		LoginUser loginUser = new LoginUser(context, clientUuid, username, password);
		ApiResponse response = loginUser.runPost();

		Bundle resultBundle = new Bundle();
		resultBundle.putInt("com.sos.http.code", response.httpCode);
		resultBundle.putParcelable("com.sos.login", response.data);

		return resultBundle;
	}

}
