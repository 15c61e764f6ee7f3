/*
 * Stand-in for the VPN engine's profile (the engine is a device-level host that can't be had
 * here): only the fields this project sets, written from its callers. Nothing reads them; the
 * stand-in service connects by name only.
 */
package de.blinkt.openvpn;

public class VpnProfile {

    /** One server to connect to. */
    public static class Connection {
        /**
         * Fields start as null and false here, while the engine's Connection gives them defaults,
         * such as UDP on.
         */
        public String mServerName;
        public String mServerPort;
        public boolean mUseUdp;
        public String mCustomConfiguration;
        public boolean mUseCustomConfig;
    }

    public final String mName;
    public int mAuthenticationType;
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mServerName;
    public String mServerPort;
    public boolean mOverrideDNS;
    public String mCipher;
    public boolean mExpectTLSCert;
    public String mCustomConfigOptions;
    public boolean mCheckRemoteCN;
    public boolean mUseUdp;
    public boolean mUseCustomConfig;
    public Connection[] mConnections = {new Connection()};

    public VpnProfile(String name) {
        mName = name;
    }
}
