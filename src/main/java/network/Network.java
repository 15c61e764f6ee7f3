/*
 * Holds network types shared with host discovery. NetInfo fills its public fields from Wi-Fi,
 * telephony and the network interfaces, HostBean carries one found host, and DiscoveryListener
 * receives discovery results. getUnsignedLongFromIp turns a dotted address into the number
 * DefaultDiscovery scans over.
 */
package network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's network and the hosts that host discovery finds on it.
 */
public class Network {

    private static final String TAG = "Network";

    /**
     * What the device knows of its current network. The fields are filled by the get methods.
     */
    public static class NetInfo {
        /**
         * Holds the application context, not the one passed in, so a NetInfo kept for a long time
         * does not keep an Activity alive.
         */
        private final Context mContext;
        /** The device's IPv4 address, dotted. */
        public String ip;
        public String ssid;
        public String carrier;
        /** The prefix length of the network that ip belongs to. */
        public int cidr;

        public NetInfo(Context context) {
            mContext = context.getApplicationContext();
        }

        /**
         * Fills ssid (without the quotes Android adds) and ip from the current Wi-Fi connection.
         */
        public void getWifiInfo() {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            ssid = info.getSSID();
            // Only strips a pair of quotes. Example: "\"Home\"" becomes Home. The length check
            // stops a lone quote, which both starts and ends with ", from being cut to an empty
            // string.
            if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            // The Wi-Fi address arrives with its first octet in the lowest byte, so the octets are
            // read from the low byte up. Example: 0x0101A8C0 gives 192.168.1.1.
            int address = info.getIpAddress();
            ip = (address & 0xff) + "." + (address >> 8 & 0xff) + "." + (address >> 16 & 0xff) + "."
                    + (address >> 24 & 0xff);
        }

        public void getMobileInfo() {
            TelephonyManager telephonyManager =
                    (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = telephonyManager.getNetworkOperatorName();
        }

        /**
         * Fills ip and cidr from the IPv4 address of an interface that is up and not loopback,
         * the one holding ip if there is one.
         */
        public void getIp() {
            // The first IPv4 address found is kept unless a later one equals ip. A null ip matches
            // nothing, so the first address wins.
            InterfaceAddress found = null;
            try {
                for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!nif.isUp() || nif.isLoopback()) {
                        continue;
                    }
                    for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                        if (address.getAddress() instanceof Inet4Address
                                && (found == null || address.getAddress().getHostAddress().equals(ip))) {
                            found = address;
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e(TAG, "getIp", e);
            }
            // When nothing matches, ip and cidr keep their previous values, and cidr stays 0 on a
            // new NetInfo.
            if (found != null) {
                ip = found.getAddress().getHostAddress();
                cidr = found.getNetworkPrefixLength();
            }
        }

        /**
         * The dotted IPv4 address as an unsigned number, for example 192.168.1.1 as 3232235777.
         */
        public static long getUnsignedLongFromIp(String ip) {
            long result = 0;
            // Expects four numeric parts. A non-numeric part throws NumberFormatException, and
            // fewer parts give a smaller number, for example "1.1" gives 257.
            for (String part : ip.split("\\.")) {
                result = result << 8 | Integer.parseInt(part);
            }
            return result;
        }
    }

    /**
     * Both fields are filled by DefaultDiscovery.check from the same InetAddress.
     */
    public static class HostBean {
        public String ipAddress;
        public String hostname;
    }

    public interface DiscoveryListener {
        /** A host that answered, on the main thread. */
        void addHost(HostBean host);

        /** Discovery has checked the whole range. */
        void stopDiscovering();

        /**
         * Not called by DefaultDiscovery, which gets its range through setNetwork instead.
         */
        NetInfo getNetInfo();

        /** The part of the range checked so far, in percent, on the main thread. */
        void setProgress(int progress);
    }
}
