/*
 * Stand-in for the DataDroid library (not served by any registry): only the members this
 * project calls, written from its callers. No Android service is started: the RequestManager runs
 * the operations itself.
 */
package com.foxykeep.datadroid.service;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;

/**
 * Maps request types to the operations that run them.
 */
public abstract class RequestService {

    public interface Operation {
        Bundle execute(Context context, Request request)
                throws ConnectionException, DataException, CustomRequestException;
    }

    public abstract Operation getOperationForType(int requestType);
}
