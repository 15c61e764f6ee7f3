/*
 * Posts a logout for the client UUID through LogoutUser. It returns the HTTP status code together
 * with the response data, each under its own key.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.LogoutUser;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;

/**
 * Logs a user out.
 * 
 * Output : <br>
 * Bundle with the HTTP code and the logout response.
 * 
 */
public class LogoutOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
		throws ConnectionException, DataException, CustomRequestException {

		String clientUuid = request.getString("com.sos.client.uuid");

		LogoutUser logoutUser = new LogoutUser(context, clientUuid);
		ApiResponse response = logoutUser.runPost();

		Bundle resultBundle = new Bundle();
		// Both values are set on every successful return, so the caller can read the status code
		// even when the data is null.
		resultBundle.putInt("com.sos.http.code", response.httpCode);
		resultBundle.putParcelable("com.sos.logout", response.data);

		return resultBundle;
	}

}
