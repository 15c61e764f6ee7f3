/*
 * Fetches the licence status for the client UUID in the request through a GET. The resulting
 * LicenceStatus is returned as a Parcelable in the Bundle.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.GetLicenceStatus;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;

/**
 * Fetches the licence status of a client.
 * 
 * Output : <br>
 * Bundle with the LicenceStatus.
 * 
 */
public class GetLicenseStatusOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
	throws ConnectionException, DataException, CustomRequestException {

		String clientUuid = request.getString("com.sos.client.uuid");

		GetLicenceStatus getLicenceStatus = new GetLicenceStatus(context, clientUuid);
		ApiResponse response = getLicenceStatus.runGet();

		// ApiResponse is used raw here, so this cast is checked only at run time. Data of another
		// type throws ClassCastException, while null passes through and is stored as a null entry.
		LicenceStatus data = (LicenceStatus) response.data;

		Bundle resultBundle = new Bundle();
		resultBundle.putParcelable("com.sos.status.response", data);

		return resultBundle;
	}

}
