package com.melvinia.onlineshield.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.melvinia.onlineshield.AppHost;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.request.RegisterRequestFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /** A screen that starts requests the way the app's screens do. */
    public static class Screen extends BaseCommunicationActivity {
        final RecordingListener listener = new RecordingListener();

        @Override
        public com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener requestListener() {
            return listener;
        }
    }

    private Screen screen;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @Test
    public void requestReachesTheServerAndItsResultTheListenerOnTheMainThread() {
        screen.startApiRequest(RequestFactory.registerClient(RegisterRequestFactory.getRegisterRequest(screen)));
        AppHost.await(() -> screen.listener.result != null);

        assertSame(Looper.getMainLooper(), screen.listener.looper);
        RegisterData data = screen.listener.result.getParcelable(Const.BundleExtra.REGISTER_CLIENT_RESPONSE);
        assertNotNull(data.getClientUuid());
    }

    @Test
    public void errorAnswerReachesTheApiClassErrorHandling() {
        screen.startApiRequest(RequestFactory.registerUser("unknown-client", "a@b.example", "secret"));
        AppHost.await(() -> screen.listener.result != null);

        assertEquals(404, screen.listener.result.getInt(Const.BundleExtra.HTTP_CODE));
        assertEquals("unknown_client", screen.listener.result.getString(Const.BundleExtra.API_CODE));
    }
}
