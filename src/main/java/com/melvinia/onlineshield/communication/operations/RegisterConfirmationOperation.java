/*
 * Confirms a registration by posting the client UUID, email and confirmation code through
 * RegisterConfirmation. It then returns the HTTP status code and the API code from the response.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.RegisterConfirmation;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.RegisterConfirmationDTO;

public class RegisterConfirmationOperation implements RequestService.Operation {
	@Override
	public Bundle execute(Context context, Request request)
	throws ConnectionException, DataException, CustomRequestException {

		String clientUuid = request.getString("com.sos.client.uuid");
		String email = request.getString("com.sos.email");
		String code = request.getString("com.sos.register.confirmation.code");

		RegisterConfirmation confirmPortalRegistration = new RegisterConfirmation(context, clientUuid, email, code);
		ApiResponse<RegisterConfirmationDTO> response = confirmPortalRegistration.runPost();

		RegisterConfirmationDTO data = response.data;

		Bundle resultBundle = new Bundle();
		resultBundle.putInt("com.sos.http.code", response.httpCode);
		// Requires the response to carry data; otherwise getCode throws NullPointerException and
		// no Bundle is returned. The API code sits beside the HTTP code under its own key.
		resultBundle.putString("com.sos.api.code", data.getCode());

		return resultBundle;
	}

}
