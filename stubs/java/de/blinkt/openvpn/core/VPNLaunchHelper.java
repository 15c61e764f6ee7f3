/*
 * Stand-in for the VPN engine's launcher (the engine is a device-level host that can't be had
 * here): starts the stand-in service with the profile's name.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile profile, Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_NAME, profile.mName);
        context.startService(intent);
    }
}
