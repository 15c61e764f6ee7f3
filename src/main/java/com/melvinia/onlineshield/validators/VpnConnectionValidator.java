/*
 * Static VPN checks: one asks whether a licence status permits connecting, and the other treats
 * the tunnel as active when a network interface named tun0 is up.
 */
package com.melvinia.onlineshield.validators;

import android.util.Log;

import com.melvinia.onlineshield.communication.api.data.LicenceStatus;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VpnConnectionValidator {

    private static final String TAG = "VpnConnectionValidator";

    public static boolean isAllowToConnect(LicenceStatus status) {
        Log.d(TAG, "LicenseStatus: " + (status == null ? null : status.isAllowConnect()));
        // A null status counts as not allowed.
        return status == null ? false : status.isAllowConnect();
    }

    public static boolean isConnected() {
        List<String> interfaces = new ArrayList<>();
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (intf.isUp())
                    interfaces.add(intf.getName());
            }
        } catch (Exception e) {
            // After a failure the list is empty or partial, so the result is false unless tun0 was
            // added before the error.
            Log.d(TAG, "isVpnUsing Network List didn't received");
        }
        boolean vpnUsed = interfaces.contains("tun0");
        Log.d(TAG, "isConnected: " + vpnUsed);
        return vpnUsed;
    }
}
