/*
 * Runs a GetMyIp GET for the server ID in the request and returns the IP string from the MyIp
 * result in the Bundle.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.GetMyIp;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.MyIp;

/**
 * Fetches the current IP address of the client.
 * 
 * Output : <br>
 * Bundle with the IP address.
 * 
 */
public class GetMyIpOperation implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		String serverId = request.getString("com.sos.server.id");

		GetMyIp getMyIp = new GetMyIp(context, serverId);
		ApiResponse<MyIp> response = getMyIp.runGet();

		MyIp data = response.data;
		// Requires the response to carry data: a null MyIp throws NullPointerException here, and a
		// null IP is stored as a null string.
		String ip = data.getIp();

		Bundle resultBundle = new Bundle();
		resultBundle.putString("com.sos.client.ip", ip);

		return resultBundle;
	}

}
