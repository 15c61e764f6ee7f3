/*
 * Stand-in for the VPN engine's profile store (the engine is a device-level host that can't be
 * had here): profiles by name, kept in memory for the life of the process.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.HashMap;
import java.util.Map;

public class ProfileManager {

    private static ProfileManager sInstance;

    private final Map<String, VpnProfile> mProfiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProfileManager();
        }
        return sInstance;
    }

    public synchronized VpnProfile getProfileByName(String name) {
        return mProfiles.get(name);
    }

    public synchronized void addProfile(VpnProfile profile) {
        // Profiles are keyed by name here, so a same-named profile replaces the stored one, while
        // the engine keys profiles by UUID.
        mProfiles.put(profile.mName, profile);
    }

    public synchronized void removeProfile(Context context, VpnProfile profile) {
        mProfiles.remove(profile.mName);
    }
}
