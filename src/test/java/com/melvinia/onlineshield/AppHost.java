package com.melvinia.onlineshield;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.branorix.billing.util.IabHelper;
import com.foxykeep.datadroid.requestmanager.Request;
import com.melvinia.onlineshield.communication.RecordingListener;
import com.melvinia.onlineshield.communication.RequestManager;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.main.MainActivity2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import vendorserver.VendorServer;

/**
 * The host's part under Robolectric, shared by the tests and the start command: the replacement
 * of the vendor's servers with the app's URL settings pointing at it, a fresh process for each
 * test, the VPN service that the device would bind and start, and waiting on the main thread for
 * background work to answer.
 */
public final class AppHost {

    private static VendorServer server;
    private static OpenVPNService vpnService;

    private AppHost() {
    }

    /**
     * Starts the replacement server once per class loader, before any app class reads its URL
     * setting, and forgets what the last test's process kept in static fields.
     */
    public static synchronized VendorServer start() throws Exception {
        if (server == null) {
            server = new VendorServer(0).start();
            for (String setting : VendorServer.settings(server.getUrl())) {
                int eq = setting.indexOf('=');
                System.setProperty(setting.substring(0, eq), setting.substring(eq + 1));
            }
        }
        vpnService = null;
        clearStatic(RequestManager.class, "sInstance");
        clearStatic(ServerCountry.class, "mCountryValues");
        clearStatic(IabHelper.class, "sPaid");
        clearStatic(ProfileManager.class, "sInstance");
        return server;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof Map) {
            ((Map<?, ?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }

    /**
     * Runs the request through the app's request manager and gives the result its listener gets.
     */
    public static Bundle run(Request request) {
        RecordingListener listener = new RecordingListener();
        RequestManager.from(RuntimeEnvironment.getApplication()).execute(request, listener);
        await(listener::answered);
        assertNull(listener.error);
        return listener.result;
    }

    /**
     * Launches the main screen with the VPN service it binds registered, as the device would.
     */
    public static ActivityController<MainActivity2> launchMain() {
        Application application = RuntimeEnvironment.getApplication();
        vpnService = Robolectric.buildService(OpenVPNService.class).create().get();
        Intent bind = new Intent(application, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, OpenVPNService.class), vpnService.onBind(bind));
        return Robolectric.buildActivity(MainActivity2.class).setup();
    }

    /**
     * Runs the main looper until the condition holds, as answers from background threads arrive,
     * handing each intent that started the VPN service to the service.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (vpnService != null && started.getComponent().getClassName().equals(OpenVPNService.class.getName())) {
                    vpnService.onStartCommand(started, 0, 1);
                }
            }
            ShadowLooper.shadowMainLooper().idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting on the main thread", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
