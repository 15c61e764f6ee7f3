package com.melvinia.onlineshield;

import android.content.Context;

import com.melvinia.onlineshield.preferences.AppPreferences;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

public class Utils {

    /**
     * An id made once per installation and kept in the app's preferences.
     */
    public static String getDeviceId(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        String deviceId = prefs.getDeviceId();
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.setDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null.
     */
    public static String getDeviceIpV4Address(Context context) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.isUp() || intf.isLoopback()) continue;
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return null;
    }
}
