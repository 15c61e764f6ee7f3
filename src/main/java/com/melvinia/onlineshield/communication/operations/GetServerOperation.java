/*
 * Looks up a server address for the client UUID and country code in the request through a GET. The
 * response data is stored unconverted in the Bundle as a Parcelable.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.GetServerAddress;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;

/**
 * Fetches the address of a server for the given country.
 * 
 * Output : <br>
 * Bundle with the server address.
 * 
 */
public class GetServerOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)	throws ConnectionException, DataException, CustomRequestException {

		String clientUuid = request.getString("com.sos.client.uuid");
		String countryCode = request.getString("com.sos.server.country");

		GetServerAddress getServerAddress = new GetServerAddress(context, clientUuid, countryCode);
		ApiResponse response = getServerAddress.runGet();

		Bundle resultBundle = new Bundle();
		// Whatever type GetServerAddress puts in data is passed on as it is. The receiver must
		// know that type to cast the Parcelable back, and a null data stores a null entry.
		resultBundle.putParcelable("com.sos.server.address", response.data);

		return resultBundle;
	}

}
