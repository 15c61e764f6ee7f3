/*
 * Checks whether traffic is routed by asking two echo servers, one reached through the route and
 * one not, for the address they see, then comparing the two addresses.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.MyIp;

public class VerifyHideIp{
    private static final String TAG = "VerifyHideIp";

    private final Context mContext;

    public VerifyHideIp(Context context) {
        mContext = context;
    }

    // returns true when the routed and the non-routed server see different IPs
    public boolean run() throws Exception {
        try {
            // The two lookups run one after the other on the calling thread.
            ApiResponse<MyIp> routedResponse = new GetMyIp(mContext, GetMyIp.ServerId.ServerRouted.toString()).runGet();
            ApiResponse<MyIp> notRoutedResponse = new GetMyIp(mContext, GetMyIp.ServerId.ServerNotRouted.toString()).runGet();
            String routedIp = routedResponse.data.getIp();
            String notRoutedIp = notRoutedResponse.data.getIp();
            Log.d(TAG, "run ip1: " + routedIp);
            Log.d(TAG, "run ip2: " + notRoutedIp);
            // Equal addresses mean both servers saw the same origin, so the method reports false.
            if (routedIp.equals(notRoutedIp))
                return false;
            return true;
        } catch(Exception ex) {
            // Any failure is rethrown as a plain Exception carrying only the original message, not
            // its type or cause.
            throw new Exception(ex.getMessage());
        }
    }
}
