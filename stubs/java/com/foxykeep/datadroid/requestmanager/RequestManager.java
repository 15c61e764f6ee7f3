/*
 * Stand-in for the DataDroid library (not served by any registry): only the members this
 * project calls, written from its callers. No Android service is started: each operation runs on
 * a background thread of this manager.
 */
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.service.RequestService;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request through the operation that the service class gives for its type, off the main
 * thread, and hands the result or the error to the request's listeners on the main thread. A
 * request equal to one still in progress is not run again; its listener joins the running one.
 */
public abstract class RequestManager {

    public interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private final Context mContext;
    private final Class<? extends RequestService> mServiceClass;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "RequestManager");
        thread.setDaemon(true);
        return thread;
    });
    /** Requests in progress with their listeners; guarded by this manager's lock. */
    private final Map<Request, Set<RequestListener>> mInProgress = new HashMap<>();
    private final Map<Request, Bundle> mMemoryCache = new HashMap<>();

    protected RequestManager(Context context, Class<? extends RequestService> requestService) {
        mContext = context.getApplicationContext();
        mServiceClass = requestService;
    }

    public synchronized void execute(final Request request, RequestListener listener) {
        boolean running = mInProgress.containsKey(request);
        addListener(request, listener);
        if (running) return;
        mExecutor.execute(() -> {
            try {
                RequestService.Operation operation = mServiceClass.getDeclaredConstructor()
                        .newInstance().getOperationForType(request.getRequestType());
                final Bundle result = operation.execute(mContext, request);
                finish(request, l -> l.onRequestFinished(request, result), result);
            } catch (ConnectionException e) {
                finish(request, l -> l.onRequestConnectionError(request, e.getStatusCode()), null);
            } catch (CustomRequestException e) {
                finish(request, l -> l.onRequestCustomError(request, null), null);
            } catch (DataException | ReflectiveOperationException | RuntimeException e) {
                // An operation that fails on the data it got reports a data error.
                finish(request, l -> l.onRequestDataError(request), null);
            }
        });
    }

    private interface Delivery {
        void deliver(RequestListener listener);
    }

    private void finish(final Request request, final Delivery delivery, final Bundle result) {
        mMainHandler.post(() -> {
            Set<RequestListener> listeners;
            synchronized (this) {
                listeners = mInProgress.remove(request);
                if (result != null && request.isMemoryCacheEnabled()) {
                    mMemoryCache.put(request, result);
                }
            }
            if (listeners == null) return;
            for (RequestListener listener : listeners) {
                delivery.deliver(listener);
            }
        });
    }

    private synchronized void addListener(Request request, RequestListener listener) {
        Set<RequestListener> listeners = mInProgress.get(request);
        if (listeners == null) {
            listeners = new LinkedHashSet<>();
            mInProgress.put(request, listeners);
        }
        if (listener != null) listeners.add(listener);
    }

    public synchronized boolean isRequestInProgress(Request request) {
        return mInProgress.containsKey(request);
    }

    public synchronized void addRequestListener(RequestListener listener, Request request) {
        if (mInProgress.containsKey(request)) addListener(request, listener);
    }

    public synchronized void removeRequestListener(RequestListener listener, Request request) {
        Set<RequestListener> listeners = mInProgress.get(request);
        if (listeners != null) listeners.remove(listener);
    }

    public synchronized void removeRequestListener(RequestListener listener) {
        for (Set<RequestListener> listeners : mInProgress.values()) {
            listeners.remove(listener);
        }
    }

    /**
     * Hands a finished request's result to the listener when the request keeps its result in the
     * memory cache.
     */
    public synchronized void callListenerWithCachedData(RequestListener listener, Request request) {
        Bundle cached = mMemoryCache.get(request);
        if (cached != null && listener != null) {
            listener.onRequestFinished(request, cached);
        }
    }
}
