package com.melvinia.onlineshield.communication;

import static com.melvinia.onlineshield.AppHost.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.melvinia.onlineshield.AppHost;
import com.melvinia.onlineshield.communication.api.GetMyIp;
import com.melvinia.onlineshield.communication.api.GetServerAddress;
import com.melvinia.onlineshield.communication.api.GetServerList;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.Login;
import com.melvinia.onlineshield.communication.api.data.Logout;
import com.melvinia.onlineshield.communication.api.data.PreparationData;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.data.ServerAddress;
import com.melvinia.onlineshield.communication.api.data.ServerList;
import com.melvinia.onlineshield.communication.api.request.RegisterRequestFactory;
import com.melvinia.onlineshield.communication.operations.CreateCertificateOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import vendorserver.VendorServer;

/**
 * Each request that RequestFactory builds, run through the app's request manager against the
 * replacement of the vendor's servers, and the error answers the app branches on.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorRequestsTest {

    private VendorServer server;
    private Context context;
    private String uuid;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        context = RuntimeEnvironment.getApplication();
        RegisterData client = run(RequestFactory.registerClient(RegisterRequestFactory.getRegisterRequest(context)))
                .getParcelable(Const.BundleExtra.REGISTER_CLIENT_RESPONSE);
        uuid = client.getClientUuid();
    }

    @Test
    public void clientIsRegisteredReportsItsInfoAndItsLicenceRefuses() {
        assertTrue(uuid.length() > 0);
        assertNotNull(run(RequestFactory.postClientInfo(uuid)));

        LicenceStatus status = run(RequestFactory.getLicenseStatus(uuid)).getParcelable(Const.BundleExtra.STATUS_RESPONSE);
        assertFalse(status.isAllowConnect());
        // The registration's answer holds the RADIUS password and the certificate: none of it is logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiCall")) {
            assertFalse(item.msg.contains("radius_password"));
        }
    }

    @Test
    public void countriesServersAndConnectionPreparation() throws Exception {
        Map<?, ?> countries = (Map<?, ?>) run(RequestFactory.getServerList(uuid, "android_app"))
                .getSerializable(Const.BundleExtra.SERVER_LIST);
        assertEquals("Germany", countries.get("DE"));

        ServerAddress address = run(RequestFactory.getServerAddress(uuid, "DE")).getParcelable(Const.BundleExtra.SERVER_ADDRESS);
        assertEquals("192.0.2.10", address.getIpV4());
        assertEquals("Germany", address.getCountryName());
        assertNull(run(RequestFactory.getServerAddress(uuid, "FR")).getParcelable(Const.BundleExtra.SERVER_ADDRESS));

        ServerCountry.setCountryValues(context, new HashMap<String, String>((Map<String, String>) countries));
        HashMap<String, String> values = new HashMap<>();
        values.put("DE", "Germany");
        ServerCountry.setCountryValues(context, values);
        // A country the last list dropped is not restored when the app starts again.
        Field loaded = ServerCountry.class.getDeclaredField("mCountryValues");
        loaded.setAccessible(true);
        loaded.set(null, null);
        ServerCountry.restoreValuesFromPreferences(context);
        assertEquals("[DE - Germany]", ServerCountry.getCountryValues().toString());
        PreparationData data = run(RequestFactory.prepareConnection("request", ServerCountry.fromCode("DE"), uuid))
                .getParcelable(Const.BundleExtra.CONNECTION_PREPARATION_DATA);
        assertEquals(PreparationData.Status.SUCCESS, data.getStatus());
        assertEquals("192.0.2.10", data.getServerAddress().getIpV4());
        assertTrue(data.getCertificate().certificate.startsWith("-----BEGIN CERTIFICATE-----"));
        assertTrue(data.getCertificate().key.startsWith("-----BEGIN PRIVATE KEY-----"));
        assertTrue(data.getCertificate().ca.startsWith("-----BEGIN CERTIFICATE-----"));
    }

    @Test
    public void countryNamesInTheDeviceLanguageAndStandardCodesInAnyLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            // Switzerland has no Turkish name, Italy has one.
            ServerList list = new GetServerList(context, uuid, "android_app").getResponse("{\"data\": {"
                    + "\"ch\": {\"strings\": {\"en\": {\"name\": \"Switzerland\"}}},"
                    + "\"it\": {\"strings\": {\"en\": {\"name\": \"Italy\"}, \"tr\": {\"name\": \"İtalya\"}}}}}").data;
            assertEquals("{CH=Switzerland, IT=İtalya}", new TreeMap<>(list.getHashMap()).toString());
            assertEquals("it", new GetServerAddress(context, uuid, "IT").getParameters().get("country_iso"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void ipEchoAndHiddenIpCheck() {
        assertEquals("127.0.0.1", run(RequestFactory.getMyIpAddress(GetMyIp.ServerId.ServerNotRouted))
                .getString(Const.BundleExtra.MY_IP_ADDRESS));
        // Without a tunnel both echo servers see the same address: the IP is not hidden.
        assertFalse(run(RequestFactory.verifyHideIp()).getBoolean(Const.BundleExtra.VERIFY_HIDE_IP, true));
    }

    @Test
    public void signUpConfirmLogInAndOut() {
        String email = "user" + System.nanoTime() + "@mail.example";
        Bundle signUp = run(RequestFactory.registerUser(uuid, email, "secret"));
        assertEquals(200, signUp.getInt(Const.BundleExtra.HTTP_CODE));
        assertEquals(email, signUp.getString(Const.BundleExtra.EMAIL));
        Bundle again = run(RequestFactory.registerUser(uuid, email, "other"));
        assertEquals("username_already_in_use", again.getString(Const.BundleExtra.API_CODE));

        Bundle wrongCode = run(RequestFactory.confirmUserEmail(uuid, email, "wrong"));
        assertEquals(400, wrongCode.getInt(Const.BundleExtra.HTTP_CODE));
        assertEquals("invalid_confirmation_code", wrongCode.getString(Const.BundleExtra.API_CODE));
        Bundle confirmed = run(RequestFactory.confirmUserEmail(uuid, email, server.confirmationCodeFor(email)));
        assertEquals(200, confirmed.getInt(Const.BundleExtra.HTTP_CODE));

        Bundle wrongPassword = run(RequestFactory.login(uuid, email, "wrong"));
        assertEquals(401, wrongPassword.getInt(Const.BundleExtra.HTTP_CODE));
        Bundle login = run(RequestFactory.login(uuid, email, "secret"));
        assertEquals(200, login.getInt(Const.BundleExtra.HTTP_CODE));
        assertNotNull(login.<Login>getParcelable(Const.BundleExtra.LOGIN));

        Bundle logout = run(RequestFactory.logout(uuid));
        assertEquals(200, logout.getInt(Const.BundleExtra.HTTP_CODE));
        assertTrue(logout.<Logout>getParcelable(Const.BundleExtra.LOGOUT).isSuccess());
    }

    @Test
    public void licenceExtensionIsRefused() {
        Bundle extend = run(RequestFactory.extendLicense(uuid, "com.melvinia.sos2monthly", "token", 1L));
        assertEquals(403, extend.getInt(Const.BundleExtra.HTTP_CODE));
    }

    @Test
    public void legacyCertificatesAreCreatedThenDownloaded() throws Exception {
        Request create = new Request(0).put(Const.BundleExtra.SERIAL_NUMBER, "S1");
        assertEquals("created S1", new CreateCertificateOperation().execute(context, create)
                .getString(Const.BundleExtra.CERT_CREATE_RESPONSE));

        Bundle files = run(new Request(RequestFactory.REQUEST_TYPE_GET_CERT).put(Const.BundleExtra.SERIAL_NUMBER, "S1"));
        String key = new String(Files.readAllBytes(new File(files.getString(Const.BundleExtra.CLIENT_KEY_LOCATION)).toPath()));
        assertTrue(key.startsWith("-----BEGIN PRIVATE KEY-----"));
        String ca = new String(Files.readAllBytes(new File(files.getString(Const.BundleExtra.SERVER_CERT_LOCATION)).toPath()));
        assertTrue(ca.startsWith("-----BEGIN CERTIFICATE-----"));
    }
}
