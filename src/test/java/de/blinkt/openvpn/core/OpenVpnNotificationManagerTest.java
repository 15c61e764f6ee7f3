/*
 * Checks that OpenVPNService posts a connected notification when it is started for a profile, and
 * a not-connected one once its management stops the VPN. Both notifications are read back through
 * Robolectric's shadow notification manager.
 */
package de.blinkt.openvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.melvinia.onlineshield.R;

import de.blinkt.openvpn.VpnProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenVpnNotificationManagerTest {

    @Test
    public void serviceShowsTheConnectedThenTheNotConnectedState() {
        Application app = RuntimeEnvironment.getApplication();
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        VpnProfile profile = new VpnProfile("sos");
        ProfileManager.getInstance(app).addProfile(profile);

        VPNLaunchHelper.startOpenVpn(profile, app);
        // Robolectric records the service intent that startOpenVpn sent instead of delivering it,
        // so the test passes that intent to onStartCommand itself.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertNotification(app, R.string.notification_connected_text, R.drawable.shield_active);

        service.getManagement().stopVPN();
        // Stopping the VPN clears the service's management reference.
        assertNull(service.getManagement());
        assertNotification(app, R.string.notifcation_title_notconnect, R.drawable.shield_inactive);
    }

    private static void assertNotification(Application app, int title, int icon) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Only the first notification is checked, so each state's title and small icon are
        // expected in that first entry.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(icon, notification.getSmallIcon().getResId());
    }
}
