/*
 * Takes a RegisterRequest parcelled into the request and posts it through RegisterClient. The
 * response data is returned in the Bundle as a Parcelable.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.RegisterClient;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.request.RegisterRequest;

/**
 * Registers a client to the server
 * 
 * Input parameters: <br>
 * - RegisterRequest
 * 
 * Output : <br>
 * Bundle with the register response.
 * 
 */
public class RegisterClientOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		// The extra must have been stored as a RegisterRequest, for example one built by
		// RegisterRequestFactory. Any other Parcelable type throws ClassCastException at this
		// cast.
		RegisterRequest registerRequest = (RegisterRequest) request
				.getParcelable("com.sos.register.client");

		RegisterClient registerClient = new RegisterClient(context,
				registerRequest);

		ApiResponse response = registerClient.runPost();

		Bundle resultBundle = new Bundle();
		// Unlike the login and logout operations, this one does not copy the HTTP status code into
		// the Bundle.
		resultBundle.putParcelable(
				"com.sos.register.client.response",
				response.data);

		return resultBundle;
	}

}
