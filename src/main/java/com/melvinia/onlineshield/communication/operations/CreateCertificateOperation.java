/*
 * Sends one GET to the legacy createcert endpoint with the serial number as the serial parameter.
 * The response body comes back unparsed in a Bundle, and the caller is left to interpret it.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;

/**
 * Requests the creation of a certificate for the given serial number.
 * 
 * Output : <br>
 * Bundle with the raw response body.
 *
 */
public class CreateCertificateOperation implements RequestService.Operation {

	private final String url = "createcert/"; 

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		String serialNumber = request.getString("com.sos.serial.number");
	
		NetworkConnection networkConnection;
		networkConnection = new NetworkConnection(context,
				System.getProperty("onlineshield.legacy.url", "https://www.vpn.example/scripts/products/sos/") + url);
		networkConnection.setMethod(NetworkConnection.Method.GET);
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("serial", serialNumber);
		
		networkConnection.setParameters(parameters);
		NetworkConnection.ConnectionResult result = networkConnection.execute();
		
		Bundle resultBundle = new Bundle();
		// The body is stored exactly as returned; this method checks neither the status nor the
		// content.
		resultBundle.putString("com.sos.cert.create.response", result.body);
		return resultBundle;
	}

}
