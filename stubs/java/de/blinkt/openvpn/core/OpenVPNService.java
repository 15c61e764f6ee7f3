/*
 * Stand-in for the VPN engine's service (the engine is a device-level host that can't be had
 * here): starting a profile reports connecting, then connected, without opening a tunnel;
 * stopVPN reports not connected. Each state is shown through the project's
 * OpenVpnNotificationManager.
 */
package de.blinkt.openvpn.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import com.melvinia.onlineshield.R;

import de.blinkt.openvpn.LogWindow;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    static final String EXTRA_PROFILE_NAME = "de.blinkt.openvpn.PROFILE_NAME";

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final OpenVpnNotificationManager mNotificationManager = new OpenVpnNotificationManager();
    /** Non-null while a connection runs. */
    private OpenVPNManagement mManagement;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager.setupNotificationChannel(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (START_SERVICE.equals(intent.getAction())) {
            return mBinder;
        }
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnProfile profile = intent == null ? null
                : ProfileManager.getInstance(this).getProfileByName(intent.getStringExtra(EXTRA_PROFILE_NAME));
        if (profile != null) {
            mManagement = new OpenVPNManagement() {
                @Override
                public void stopVPN() {
                    mManagement = null;
                    report("NOPROCESS", R.string.state_noprocess, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED, null);
                }
            };
            report("CONNECTING", R.string.state_connecting, VpnStatus.ConnectionStatus.LEVEL_CONNECTING, null);
            report("CONNECTED", R.string.state_connected, VpnStatus.ConnectionStatus.LEVEL_CONNECTED, profile.mName);
        }
        return START_NOT_STICKY;
    }

    public OpenVPNManagement getManagement() {
        return mManagement;
    }

    private void report(String state, int localizedResId, VpnStatus.ConnectionStatus level, String connectedTo) {
        VpnStatus.report(state, "", localizedResId, level);
        String text = getString(localizedResId);
        PendingIntent logIntent = PendingIntent.getActivity(this, 0, new Intent(this, LogWindow.class),
                PendingIntent.FLAG_IMMUTABLE);
        boolean connected = connectedTo != null;
        mNotificationManager.showNotification(this, text, text, connected,
                connected ? System.currentTimeMillis() : 0, level, connectedTo, logIntent);
    }
}
