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
        // The two requests run one after the other. Any exception, including one from reading a
        // missing IP, is rethrown as a plain Exception that carries only the message.
        try {
            ApiResponse<MyIp> responsef = new GetMyIp(mContext, GetMyIp.ServerId.ServerRouted.toString()).runGet();
            ApiResponse<MyIp> responsef1 = new GetMyIp(mContext, GetMyIp.ServerId.ServerNotRouted.toString()).runGet();
            String ip1 = responsef.data.getIp();
            String ip2 = responsef1.data.getIp();
            Log.d(TAG, "run ip1: " + ip1);
            Log.d(TAG, "run ip2: " + ip2);
            // Equal addresses mean both servers see the device from the same IP.
            if (ip1.equals(ip2))
                return false;
            return true;
        } catch(Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }
}
