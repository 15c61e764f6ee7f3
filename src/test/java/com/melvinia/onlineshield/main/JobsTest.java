package com.melvinia.onlineshield.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branorix.billing.util.IabHelper;
import com.branorix.billing.util.SkuDetails;
import com.foxykeep.datadroid.requestmanager.Request;
import com.melvinia.onlineshield.AppHost;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.Const;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.LicenceType;
import com.melvinia.onlineshield.communication.api.data.Traffic;
import com.melvinia.onlineshield.countries.CountriesActivity;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.register.RegisterActivity;
import com.melvinia.onlineshield.ui.LoginActivity;
import com.melvinia.onlineshield.ui.dialogs.LimitExceededDialog;
import com.melvinia.onlineshield.ui.dialogs.PurchaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import vendorserver.VendorServer;

/**
 * Each job the app offers, run from the main screen as a user would, against the replacement of
 * the vendor's servers.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /** The replacement server keeps its accounts for the whole run: each test signs up anew. */
    private final String email = "user" + System.nanoTime() + "@mail.example";
    private static final String PASSWORD = "secret";
    private static final String YEARLY = "com.melvinia.sos2yearly";

    private VendorServer server;
    private ActivityController<MainActivity2> controller;
    private MainActivity2 activity;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        controller = AppHost.launchMain();
        activity = controller.get();
        prefs = new AppPreferences(activity);
        // The screen is ready once the server's licence status has arrived and the shield has
        // come in.
        AppHost.await(() -> activity.mLicenseStatus != null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** A licence status arriving as the status request's answer. */
    private void statusArrives(boolean allowConnect, int trafficUsed) {
        LicenceStatus status = new LicenceStatus(0, 0, true, allowConnect, true, false, LicenceType.TRIAL,
                new Traffic(500, 0, 0, trafficUsed), false);
        Bundle data = new Bundle();
        data.putParcelable(Const.BundleExtra.STATUS_RESPONSE, status);
        activity.requestListener().onRequestFinished(RequestFactory.getLicenseStatus(prefs.getClientUuid()), data);
        AppHost.await(() -> true);
    }

    private void openMenuAndClick(int item) {
        activity.getActionBar().getCustomView().findViewById(R.id.menu_view).performClick();
        activity.findViewById(item).performClick();
    }

    private Request startedOfType(int requestType) {
        for (Request request : activity.mRequestList) {
            if (request.getRequestType() == requestType) return request;
        }
        return null;
    }

    private boolean started(int requestType) {
        return startedOfType(requestType) != null;
    }

    private String radarHeading() {
        return ((TextView) activity.findViewById(R.id.protected_text)).getText().toString();
    }

    private void tapShield() {
        View radar = activity.findViewById(R.id.radar);
        float x = radar.getWidth() / 2f;
        float y = radar.getHeight() / 2f + radar.getHeight() / 7f + radar.getHeight() / 10f;
        long now = SystemClock.uptimeMillis();
        radar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        radar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String vpnStateInMenu() {
        activity.showMenuFrame();
        String state = ((TextView) activity.findViewById(R.id.menu_vpn_state)).getText().toString();
        activity.onBackPressed();
        return state;
    }

    /**
     * Connects behind the licence check, a status of the test's own allowing it; the user grants
     * the VPN permission.
     */
    private void connect() {
        statusArrives(true, 0);
        tapShield();
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        AppHost.await(() -> started(RequestFactory.REQUEST_TYPE_VERIFY_HIDE_IP));
    }

    @Test
    public void shieldConnectsWithThePreparedProfile() {
        connect();

        assertTrue(started(RequestFactory.REQUEST_TYPE_PREPARE_CONNECTION));
        VpnProfile profile = ProfileManager.getInstance(activity).getProfileByName("sos");
        assertEquals("192.0.2.10", profile.mServerName);
        assertEquals(profile.mServerName, profile.mConnections[0].mServerName);
        assertTrue(profile.mClientCertFilename.startsWith("[[INLINE]]-----BEGIN CERTIFICATE-----"));
        assertTrue(profile.mClientKeyFilename.startsWith("[[INLINE]]-----BEGIN PRIVATE KEY-----"));
        assertEquals(activity.getString(R.string.menu_vpn_state, "connected"), vpnStateInMenu());
    }

    @Test
    public void connectingAgainAfterTheNetworkDroppedWhilePreparingPreparesAnew() {
        statusArrives(true, 0);
        activity.postEvent(MainActivity2.Events.PREPARE_CONNECTION);
        activity.postEvent(MainActivity2.Events.NO_INET_CONNECTION);
        final Request preparation = startedOfType(RequestFactory.REQUEST_TYPE_PREPARE_CONNECTION);
        AppHost.await(() -> !activity.mRequestManager.isRequestInProgress(preparation));
        activity.postEvent(MainActivity2.Events.INET_CONNECTION_BACK);

        connect();
    }

    /** Waits until the connection is prepared and the VPN service is asked to start. */
    private void awaitConnecting() {
        AppHost.await(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
    }

    @Test
    public void timeoutFromBeforeAPauseFailsNoLaterConnection() {
        statusArrives(true, 0);
        tapShield();
        Intent permission = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        awaitConnecting();
        controller.pause().resume();
        AppHost.await(() -> started(RequestFactory.REQUEST_TYPE_VERIFY_HIDE_IP));
        openMenuAndClick(R.id.menu_activate_protection);
        AppHost.await(() -> vpnStateInMenu().equals(activity.getString(R.string.menu_vpn_state, "idle")));
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

        activity.postEvent(MainActivity2.Events.PREPARE_CONNECTION);
        awaitConnecting();
        // The first connection's timeout would have been due now; this one's is 30 s later.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.menu_vpn_state, "connecting"), vpnStateInMenu());
    }

    private String joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.await(() -> true);
        return activity.getSharedPreferences(Const.SharedPreferences.LICENSE_STATUS, 0)
                .getString(Const.SharedPreferences.SSID, null);
    }

    @Test
    public void radarFollowsTheDeviceFromOneWifiNetworkToTheNext() {
        assertEquals("home", joinWifi("home"));
        assertEquals("office", joinWifi("office"));
        // Leaving the screen stops the host search before it starts.
        controller.pause();
    }

    @Test
    public void disconnectFromTheMenuGoesBackToIdle() {
        connect();

        openMenuAndClick(R.id.menu_activate_protection);
        AppHost.await(() -> activity.mVpnService.getManagement() == null
                && vpnStateInMenu().equals(activity.getString(R.string.menu_vpn_state, "idle")));
        assertEquals(activity.getString(R.string.vpn_inactive), radarHeading());
    }

    @Test
    public void chosenCountryIsSavedAndTheRadarGetsItsServer() {
        AppHost.await(() -> ServerCountry.getCountryValues().toString().contains("CH - Switzerland"));
        activity.findViewById(R.id.flag_image_view).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class, choose).setup().get();
        RecyclerView list = (RecyclerView) countries.findViewById(R.id.countries_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.country_name)).getText().toString().equals("Switzerland")) {
                row.performClick();
            }
        }
        assertTrue(countries.isFinishing());

        shadowOf(activity).receiveResult(choose, shadowOf(countries).getResultCode(), null);
        assertEquals("CH", prefs.getServerCountry().getCode());
        AppHost.await(() -> "192.0.2.40".equals(activity.getSharedPreferences(
                Const.SharedPreferences.LICENSE_STATUS, 0).getString(Const.SharedPreferences.SSID, null)));
    }

    private void createAccount() {
        AppHost.run(RequestFactory.registerUser(prefs.getClientUuid(), email, PASSWORD));
        AppHost.run(RequestFactory.confirmUserEmail(prefs.getClientUuid(), email, server.confirmationCodeFor(email)));
    }

    private LoginActivity openLogin() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private String menuLoginItem() {
        return ((TextView) activity.findViewById(R.id.menu_login)).getText().toString();
    }

    @Test
    public void logInAndOutFromTheMenu() {
        createAccount();
        openMenuAndClick(R.id.menu_login);
        final LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.login_username)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong e-mail address or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isUserLogged());

        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        AppHost.await(login::isFinishing);
        assertTrue(prefs.isUserLogged());
        assertEquals(MainActivity2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        assertEquals(activity.getString(R.string.logout), menuLoginItem());

        openMenuAndClick(R.id.menu_login);
        AppHost.await(() -> !prefs.isUserLogged());
        assertEquals(activity.getString(R.string.login), menuLoginItem());
    }

    @Test
    public void signUpConfirmTheCodeAndLandBack() {
        openMenuAndClick(R.id.menu_login);
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_register).performClick();
        Intent signUp = shadowOf(login).getNextStartedActivity();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        ((EditText) register.findViewById(R.id.register_email)).setText(email);
        ((EditText) register.findViewById(R.id.register_password)).setText(PASSWORD);
        ((EditText) register.findViewById(R.id.register_password_again)).setText(PASSWORD);
        register.findViewById(R.id.register_button).performClick();
        AppHost.await(() -> register.findViewById(R.id.register_confirmation_code) != null);

        // The e-mail is pending: the screen opens again on the confirmation.
        final RegisterActivity reopened = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        assertEquals(activity.getString(R.string.register_confirmation_text, email),
                ((TextView) reopened.findViewById(R.id.register_confirmation_text)).getText().toString());
        final EditText code = (EditText) reopened.findViewById(R.id.register_confirmation_code);
        code.setText("wrong");
        reopened.findViewById(R.id.register_confirmation_continue_action).performClick();
        AppHost.await(() -> code.getError() != null);
        assertEquals(activity.getString(R.string.register_confirmation_code_error), code.getError().toString());

        code.setText(server.confirmationCodeFor(email));
        reopened.findViewById(R.id.register_confirmation_continue_action).performClick();
        AppHost.await(reopened::isFinishing);
        assertEquals(activity.getString(R.string.register_email_confirmation_code_success), ShadowToast.getTextOfLatestToast());
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        assertNotNull(again.findViewById(R.id.register_email));
    }

    private ListView purchaseList() {
        AppHost.await(() -> activity.getFragmentManager().findFragmentByTag(PurchaseDialog.class.getName()) != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(PurchaseDialog.class.getName());
        return (ListView) dialog.getDialog().findViewById(R.id.listView);
    }

    @Test
    public void boughtPremiumIsSentToTheLicenceServerWhichRefuses() {
        prefs.setUserLogged(true);
        openMenuAndClick(R.id.menu_buy_premium);
        ListView skus = purchaseList();
        assertEquals(2, skus.getAdapter().getCount());
        assertEquals(YEARLY, ((SkuDetails) skus.getAdapter().getItem(0)).getSku());
        String heading = radarHeading();
        shadowOf(skus).performItemClick(0);
        AppHost.await(() -> true);
        assertFalse(started(RequestFactory.REQUEST_TYPE_EXTEND_LICENSE));
        assertEquals(heading, radarHeading());

        IabHelper.recordPayment(YEARLY);
        openMenuAndClick(R.id.menu_buy_premium);
        shadowOf(purchaseList()).performItemClick(0);
        AppHost.await(() -> radarHeading().equals(activity.getString(R.string.purchase_processing_failed)));
        assertTrue(started(RequestFactory.REQUEST_TYPE_EXTEND_LICENSE));
    }

    @Test
    public void usedUpTrafficShowsLimitExceededWhoseBuyStartsTheBuySequence() {
        statusArrives(false, 500);
        DialogFragment limit = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(LimitExceededDialog.class.getName());
        ((AlertDialog) limit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, purchaseList().getAdapter().getCount());
    }
}
