package com.melvinia.onlineshield.communication;

import android.os.Bundle;
import android.os.Looper;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * Keeps what a request's listener was told, and on which thread.
 */
public class RecordingListener implements RequestManager.RequestListener {
    public Bundle result;
    public String error;
    public Looper looper;

    public boolean answered() {
        return result != null || error != null;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        result = resultData;
        looper = Looper.myLooper();
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        error = "connection " + statusCode;
    }

    @Override
    public void onRequestDataError(Request request) {
        error = "data";
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        error = "custom";
    }
}
