/*
 * Checks, with a few retries and a growing pause, whether the IP is hidden, and returns the final
 * boolean in a result bundle under the verify key.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.api.VerifyHideIp;

public class VerifyHideIpOperation implements RequestService.Operation {

    String TAG = VerifyHideIpOperation.class.getSimpleName();

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException, CustomRequestException {
        VerifyHideIp verifyHideIp = new VerifyHideIp(context);

        boolean isConnected = false;
        int interval = 100;
        int tryCount = 0;
        int maxTryCount = 3;


        // Allows up to four attempts: tryCount goes 1 to 4 and the loop ends once it passes
        // maxTryCount of 3, or as soon as run() returns true.
        while (!isConnected && tryCount <= maxTryCount) {
            tryCount++;
            try {
                Thread.sleep(interval);
                isConnected = verifyHideIp.run();
            } catch (Exception e) {
                Log.e(TAG, "execute: ", e);
                // The sleep comes before every attempt, the first included; only a thrown
                // exception doubles the wait, giving 100, 200, 400, 800 ms after repeated
                // failures, while a plain false keeps it.
                interval *=2;
            }
        }


        Bundle bundle = new Bundle();
        bundle.putBoolean("com.sos.verify.hide.ip", isConnected);

        return bundle;
    }

}
