package com.melvinia.onlineshield;

import static org.junit.Assert.assertTrue;

import com.melvinia.onlineshield.communication.RequestManager;
import com.melvinia.onlineshield.communication.ServerCountry;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import vendorserver.VendorServer;

/**
 * The host's part under Robolectric, shared by the tests and the start command: the replacement
 * of the vendor's servers with the app's URL settings pointing at it, a fresh process for each
 * test, and waiting on the main thread for background work to answer.
 */
public final class AppHost {

    private static VendorServer server;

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
        clearStatic(RequestManager.class, "sInstance");
        clearStatic(ServerCountry.class, "mCountryValues");
        return server;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, as answers from background threads arrive.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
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
