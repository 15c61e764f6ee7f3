/*
 * Singleton built on the first from() call; synchronized keeps two threads from each building one.
 */
package com.melvinia.onlineshield.communication;

import android.content.Context;

/**
 * The process-wide request manager: runs requests through the operations of CommunicationService.
 */
public final class RequestManager extends com.foxykeep.datadroid.requestmanager.RequestManager {

    private static RequestManager sInstance;

    public static synchronized RequestManager from(Context context) {
        if (sInstance == null) {
            // Only the first caller's context is used; later calls get the same instance whatever
            // context they pass.
            sInstance = new RequestManager(context);
        }
        return sInstance;
    }

    private RequestManager(Context context) {
        super(context, CommunicationService.class);
    }
}
