/*
 * Fetches the server list for a client UUID and source ID through a GET. It unwraps the map from
 * the ServerList result and returns it in the Bundle as a Serializable HashMap.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.GetServerList;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.ServerList;

/**
 * Fetches the list of servers available to a client.
 * 
 * Output : <br>
 * Bundle with the server list as a map.
 * 
 */
public class GetServerListOperation implements RequestService.Operation {

	private final static String TAG = GetServerListOperation.class.getSimpleName();

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException, CustomRequestException {
		String clientUuid = request.getString("com.sos.client.uuid");
		String sourceId = request.getString("com.sos.source.id");

		GetServerList getServerList = new GetServerList(context, clientUuid, sourceId);
		ApiResponse<ServerList> response = getServerList.runGet();

		ServerList data = response.data;

		Bundle resultBundle = new Bundle();
		// The map, not the ServerList, goes into the Bundle, so the receiver must read it back
		// with getSerializable and cast it to a map. The response data must be non-null, or this
		// line throws NullPointerException.
		resultBundle.putSerializable("com.sos.client.server.list", data.getHashMap());

		return resultBundle;
	}

}
