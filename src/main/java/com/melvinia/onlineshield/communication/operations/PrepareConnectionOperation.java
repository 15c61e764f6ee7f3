/*
 * Prepares a VPN connection for a request ID, target country and client UUID by running
 * PrepareConnection, then returns the resulting PreparationData under one key. A
 * PreparationException is turned into PreparationData carrying its status and message. The caller
 * therefore reads both success and this failure from the same Bundle entry.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.communication.api.PrepareConnection;
import com.melvinia.onlineshield.communication.api.data.PreparationData;
import com.melvinia.onlineshield.communication.api.data.PreparationException;

/**
 * Prepare a VPN connection.
 * <p/>
 * Output : <br>
 * Bundle with the PreparationData; on a PreparationException it carries
 * the status and message of the exception.
 */
public class PrepareConnectionOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)	throws ConnectionException, DataException, CustomRequestException {

		String requestId = request.getString("com.sos.request.id");
		// The country arrives as a code string and is converted to a ServerCountry before it is
		// used.
		ServerCountry country = ServerCountry.fromCode(request.getString("com.sos.server.country"));
		String clientUuid = request.getString("com.sos.client.uuid");
		
		PrepareConnection prepareConnection = new PrepareConnection(context, requestId, country, clientUuid);
		PreparationData response;
		try {
			response = prepareConnection.run();
		} catch (PreparationException e) {
			response = new PreparationData(e.getStatus(), e.getMessage());
		}

		Bundle resultBundle = new Bundle();
		resultBundle.putParcelable("com.sos.connection.preparation.data", response);

		return resultBundle;
	}

}
