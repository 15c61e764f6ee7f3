/*
 * Posts the client information for the client UUID in the request through PostClientInfo. The
 * response is not examined, and the caller receives an empty Bundle.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.PostClientInfo;

/**
 * Posts the client information.
 * 
 * Output : <br>
 * An empty Bundle.
 * 
 */
public class PostClientInfoOperation implements RequestService.Operation {
	@Override
	public Bundle execute(Context context, Request request)	throws ConnectionException, DataException, CustomRequestException {
		String clientUuid = request.getString("com.sos.client.uuid");
		PostClientInfo postClientInfo = new PostClientInfo(context, clientUuid);
		postClientInfo.runPost();
		// The empty Bundle carries no result; a normal return from execute is the only signal that
		// the post went through.
		Bundle resultBundle = new Bundle();

		return resultBundle;
	}
}
