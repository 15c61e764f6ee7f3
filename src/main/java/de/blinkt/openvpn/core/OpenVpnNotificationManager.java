/*
 * Builds the ongoing VPN status notification, posts it, and puts the given VpnService into the
 * foreground with it. On Android O and later, setupNotificationChannel has to run before
 * showNotification, because the builder posts to CHANNEL_ID and that channel must already exist.
 * Every call uses the same notification id, so a new status replaces the previous notification
 * instead of adding another one.
 */
package de.blinkt.openvpn.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.VpnService;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.melvinia.onlineshield.R;

public class OpenVpnNotificationManager {

    /**
     * notify and startForeground share this id, so both act on the same notification.
     */
    private static final int OPEN_VPN_STATUS = 1;
    private static final String CHANNEL_ID = "online_shield_vpn_channel";

    public void setupNotificationChannel(Context context) {
        // Notification channels exist only from API 26, and on older versions NotificationCompat
        // ignores the builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;


            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.app), importance);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public void showNotification(VpnService openVpnService, String msg, String tickerText, boolean usesChronometer, long when, VpnStatus.ConnectionStatus status, String connectedTo, PendingIntent intent) {

        NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(openVpnService, CHANNEL_ID);
        nbuilder.setContentText(msg);
        nbuilder.setOnlyAlertOnce(true);
        nbuilder.setOngoing(true);
        nbuilder.setContentIntent(intent);

        nbuilder.setSmallIcon(getIconForConnectionStatus(status));


        nbuilder.setUsesChronometer(usesChronometer);

        nbuilder.setPriority(NotificationCompat.PRIORITY_LOW);


        // Only the null check on connectedTo matters here; its text is never shown.
        if (connectedTo != null)
            nbuilder.setContentTitle(openVpnService.getString(R.string.notification_connected_text));
        else
            nbuilder.setContentTitle(openVpnService.getString(R.string.notifcation_title_notconnect));

        // A when of 0 means no timestamp is set on the notification.
        if (when != 0) {
            nbuilder.setShowWhen(true);
            nbuilder.setWhen(when);
        }

        if (tickerText != null && !tickerText.isEmpty()) {
            nbuilder.setTicker(tickerText);
        }

        Notification notification = nbuilder.build();

        NotificationManager mNotificationManager =
                (NotificationManager) openVpnService.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(OPEN_VPN_STATUS, notification);

        // Calling startForeground with the same id ties the service's foreground state to this
        // notification.
        openVpnService.startForeground(OPEN_VPN_STATUS, notification);
    }

    private int getIconForConnectionStatus(VpnStatus.ConnectionStatus level) {
        // Only LEVEL_CONNECTED gets the active shield; every other status gets the inactive icon.
        switch (level) {
            case LEVEL_CONNECTED:
                return R.drawable.shield_active;
            default:
                return R.drawable.shield_inactive;
        }

    }
}
