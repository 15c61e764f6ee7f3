/*
 * Reads the client UUID, purchased SKU, purchase token and purchase time from the request and
 * posts them through ExtendLicense. Only the HTTP status code is reported back to the caller.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.ExtendLicense;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;

/**
 * Extends the licence of a client after a purchase.
 * 
 * Output : <br>
 * Bundle with the HTTP code of the response.
 * 
 */
public class ExtendLicenseOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
	throws ConnectionException, DataException, CustomRequestException {
		String clientUuid = request.getString("com.sos.client.uuid");
		String sku = request.getString("com.sos.purchase.sku");
		String token = request.getString("com.sos.server.token");
		long time = request.getLong("com.sos.purchase.time");
		
		// A new ExtendLicense is built on each call, so nothing is shared between executions.
		ExtendLicense extendLicense = new ExtendLicense(context, clientUuid, sku, token, time);
		ApiResponse response = extendLicense.runPost();

		Bundle resultBundle = new Bundle();
		// Only the status code is kept and any response data is dropped, so callers judge success
		// from this integer alone.
		resultBundle.putInt("com.sos.http.code", response.httpCode);

		return resultBundle;
	}

}
