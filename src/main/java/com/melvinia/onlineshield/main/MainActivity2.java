/*
 * Runs the main screen of an OpenVPN-based client and drives the connection through a string-named
 * state machine (mFsm). The usual path is uninitialized, then idle once the service binds, then
 * permissions if VpnService still needs consent, then preparing (server request for certificate
 * and address), then connecting (a rebuilt "sos" profile is launched), then connected (hidden-IP
 * check plus periodic license polling). VPN status callbacks, API responses, billing results and
 * two 60-second timeouts all come back as Events posted into mFsm; the Handler, timeoutCount,
 * reconnecting and prepareConnectionRequest carry state between those steps. Billing queries
 * inventory and sends purchase tokens to the server to extend the license, and the latest
 * LicenceStatus decides whether a connect attempt goes ahead or sends the user to login.
 */
package com.melvinia.onlineshield.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.branorix.billing.Billing;
import com.branorix.billing.BillingListener;
import com.branorix.billing.BillingState;
import com.branorix.billing.util.IabResult;
import com.branorix.billing.util.Inventory;
import com.branorix.billing.util.Purchase;
import com.branorix.billing.util.SkuDetails;
import com.melvinia.onlineshield.PostEventRunnable;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.Utils;
import com.melvinia.onlineshield.about.AboutActivity;
import com.melvinia.onlineshield.communication.BaseCommunicationActivity;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.communication.api.GetMyIp;
import com.melvinia.onlineshield.communication.api.data.Certificate;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.LicenceType;
import com.melvinia.onlineshield.communication.api.data.Logout;
import com.melvinia.onlineshield.communication.api.data.PreparationData;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.data.ServerAddress;
import com.melvinia.onlineshield.communication.api.data.Traffic;
import com.melvinia.onlineshield.communication.api.request.RegisterRequest;
import com.melvinia.onlineshield.communication.api.request.RegisterRequestFactory;
import com.melvinia.onlineshield.countries.CountriesActivity;
import com.melvinia.onlineshield.exceptions.VPNOutOfCapacityException;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.statemachine.Event;
import com.melvinia.onlineshield.statemachine.Logger;
import com.melvinia.onlineshield.statemachine.State;
import com.melvinia.onlineshield.statemachine.StateMachine;
import com.melvinia.onlineshield.statemachine.Transition;
import com.melvinia.onlineshield.ui.LoginActivity;
import com.melvinia.onlineshield.ui.MenuFragment;
import com.melvinia.onlineshield.ui.RadarFragment;
import com.melvinia.onlineshield.ui.dialogs.LimitExceededDialog;
import com.melvinia.onlineshield.ui.dialogs.NoConnectionDialog;
import com.melvinia.onlineshield.ui.dialogs.PurchaseDialog;
import com.melvinia.onlineshield.ui.view.RadarAnimatedView;
import com.melvinia.onlineshield.ui.view.TrafficStatusView;
import com.melvinia.onlineshield.validators.VpnConnectionValidator;

import de.blinkt.openvpn.LogWindow;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Listens to three sources: VpnStatus tunnel levels through updateState, in-app billing results
 * through the onIab and onQuery callbacks, and menu actions through the on*Click callbacks. Public
 * methods such as onRegisterClient, onLicenseStatusUpdate and onVerifyHideIp are never called
 * inside this class, so they are entry points for response handling from outside it.
 */
public class MainActivity2 extends BaseCommunicationActivity implements VpnStatus.StateListener, BillingListener, MenuFragment.Callback {

    private static final String TAG = MainActivity2.class.getSimpleName();

    /**
     * Used for both the preparation timeout and the connecting timeout: 60 * 1000 = 60000 ms after
     * each phase starts, the matching callback checks whether the state is still stuck there.
     */
    private static final long VPN_CONNECTION_TIMEOUT = 60 * 1000;

    /**
     * Request codes that onActivityResult switches on after billing has declined the result.
     */
    private static final int REQUEST_VPN_PERMISSION = 1;

    public static final int REQUEST_SELECT_COUNTRY = 101;
    private static final int REQUEST_LOGIN_ACTIVITY = 2;

    private static final String YEAR_FLATRATE_UPGRADE_SKU = "com.melvinia.sos2yearly";
    private static final String MONTH_FLATRATE_UPGRADE_SKU = "com.melvinia.sos2monthly";

    /**
     * The array order fixes the index of each entry in mSkusDetails handed to PurchaseDialog, and
     * decides which owned purchase onQueryInventoryFinished sends first.
     */
    private static final String[] avaliableSkus = {YEAR_FLATRATE_UPGRADE_SKU, MONTH_FLATRATE_UPGRADE_SKU};
    private ProgressDialog logoutDialog;

    private Billing mBilling;
    private String mBase64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private SkuDetails[] mSkusDetails;
    /**
     * Queue of SKUs to buy once billing setup succeeds; onIabSetupFinished buys the head and
     * removes it, one per setup.
     */
    private ArrayList<String> mPendingPurchases;

    protected RadarFragment mRadarFragment;

    /**
     * Set by initiateBuySequence and cleared in onResume or once the dialog is shown; while set,
     * the next successful inventory query opens PurchaseDialog with the SKU details.
     */
    private boolean buySequenceInitiated;
    /**
     * True between onStart and onStop; onNotAllowedToConnect checks it so a login screen is
     * started only while this activity is visible.
     */
    private boolean active;

    /**
     * Latest status from onLicenseStatusUpdate and null until the first response;
     * VpnConnectionValidator receives it before every automatic or manual connect.
     */
    public LicenceStatus mLicenseStatus;
    public AppPreferences mPrefs;
    /**
     * Non-null only while bound: set in onServiceConnected and cleared in unbindVpnService, so
     * code reaching management must null-check it.
     */
    protected OpenVPNService mVpnService;
    /**
     * One-shot switch for the next successful inventory query: owned purchases are consumed
     * instead of sent for license extension, then it is reset at the end of
     * onQueryInventoryFinished.
     */
    private boolean consumePurchases;
    /**
     * Set when the server country changes; after the current tunnel drops (connected to idle) or
     * on the next service bind, it triggers one new connect attempt and is then cleared.
     */
    private boolean reconnecting;
    private ProfileManager mProfileManager;

    private Handler handler;
    /**
     * Counts preparation and connecting timeouts in a row; the automatic retries only run while it
     * is below MAX_TIMEOUT_COUNT. Example: the third timeout raises it to 3, the toast shows, and
     * the retry check 3 < 3 fails, so no further attempt is scheduled.
     */
    private int timeoutCount;
    private Runnable prepFailCallback;
    private Request vpnConnectionRequest;
    /**
     * Non-null while a preparation request is in flight, which stops a second one from being sent;
     * it is cleared on entering idle, on preparation error, success and cancel.
     */
    private Request prepareConnectionRequest;
    private Runnable connFailCallback;
    protected String mLicenseNumber;

    /**
     * Single-thread scheduler for license polling while a tunnel is up; null whenever polling is
     * stopped, which is how startLicenseStatusRequest knows to create a new one.
     */
    private ScheduledExecutorService mScheduler;

    /**
     * Every request in this class shares the one apiDataListener, so all responses reach the same
     * object.
     */
    @Override
    public ApiData requestListener() {
        return apiDataListener;
    }


    /**
     * Event ids posted into mFsm; each only has an effect in the states that setupStateMachine
     * registers a Transition for it.
     */
    public interface Events {
        int INITIALIZED = 0;
        int OBTAIN_PERMISSIONS = 1;
        int PERMISSIONS_GRANTED = 2;
        int PERMISSIONS_DENIED = 3;
        int PREPARE_CONNECTION = 4;
        int PREPARATION_SUCCESS = 5;
        int PREPARATION_FAILURE = 6;
        int VPN_CONNECTED = 7;
        int VPN_ERROR = 8;
        int VPN_DISCONNECTED = 9;
        int LIMIT_EXCEEDED = 10;
        int PURCHASE_COMPLETED = 11;
        int NO_INET_CONNECTION = 12;
        int INET_CONNECTION_BACK = 13;
        int CANCEL_PREPARE_CONNECTION = 14;
        int PREPARE_CONNECTION_CANCEL_SUCCESS = 15;

    }

    public boolean isActive() {
        return active;
    }

    /**
     * Used in seconds as the period of the license status poll, so a connected client asks for its
     * status every 20 s.
     */
    private static final long TRAFFIC_STATUS_UPDATE_INTERVAL = 20;

    public static Intent newIntent(Context context) {
        return new Intent(context, MainActivity2.class);
    }


    /**
     * Built with this activity, the one listener passed to every request below.
     */
    public ApiData apiDataListener = new ApiData(this);
    /**
     * Binding to OpenVPNService is what moves mFsm out of uninitialized, and it happens again on
     * every onStart.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.d(TAG, "onServiceConnected(): " + className.toString());
            // We've bound to the OpenVPN service, cast the IBinder and get the service instance
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            // Assigned before INITIALIZED is posted so that transitions run after binding can
            // reach the service's management interface.
            mVpnService = binder.getService();

            // Only the uninitialized state registers INITIALIZED, so on later rebinds the state
            // machine keeps its current state.
            mFsm.postEvent(Events.INITIALIZED);

            // Registered on every bind and removed in unbindVpnService, so status callbacks only
            // arrive between onStart and onStop.
            VpnStatus.addStateListener(MainActivity2.this);
            VpnStatus.addStateListener(mRadarFragment);

            // A country change left pending: if a tunnel is up it is stopped, and the
            // connected-to-idle transition performs the reconnect; otherwise the flag is cleared
            // and a connect starts at once.
            if (reconnecting) {
                if (mFsm.getCurrentState().equals("connected")) {
                    stopVPNConnection();
                } else {
                    reconnecting = false;
                    mRadarFragment.setState(RadarAnimatedView.STATE_CONNECTING, true);
                    onClickedConnect(null);
                }
            }
        }

        // Left empty, so mVpnService keeps its last value until unbindVpnService clears it.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    private StateMachine mFsm;
    private ImageView menuImage;
    private FrameLayout menuFragmentFrame;
    private FrameLayout mainFrame;
    private MenuFragment menuFragment;
    private TextView titleView;
    public Purchase renewedPurchase;
    private NoConnectionDialog noConnectionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The frames are swapped between menu and main content by the show and hide methods
        // further down.
        setContentView(R.layout.main_activity);
        menuFragmentFrame = (FrameLayout) findViewById(R.id.menuFragmentFrame);
        mainFrame = (FrameLayout) findViewById(R.id.mainFrame);

        LayoutInflater inflator = LayoutInflater.from(this);
        // The custom action bar view holds both the title text and the menu toggle; the overridden
        // setTitle writes into titleView, so titleView must be assigned before setAppTitle runs.
        View v = inflator.inflate(R.layout.action_bar_custom, null);
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);

        titleView = (TextView) v.findViewById(R.id.title_view);
        menuImage = (ImageView) v.findViewById(R.id.menu_view);
        // Toggle: with the main frame visible it swaps to the menu, otherwise onBackPressed
        // restores the main frame; the menu licence is refreshed first in both cases.
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMenuLicence();
                if (mainFrame.getVisibility() == View.VISIBLE) {
                    hideMainFrame();
                    showMenuFrame();
                } else {
                    onBackPressed();
                }
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        menuFragment = (MenuFragment) fragmentManager.findFragmentById(R.id.menu_fragment);
        setAppTitle();

        // lets init values
        mPrefs = new AppPreferences(this);
        // Writes state 1 to preferences, the same value written on disconnect and on lost
        // internet, while a verified hidden IP writes 2.
        mPrefs.setState(1);

        // Shows a progress dialog that stays up until onLicenseStatusUpdate hides it.
        registerClient();
        // Builds and starts mFsm in uninitialized; it reaches idle only once the VPN service binds
        // in onStart.
        setupStateMachine();

        // When setup finishes, onIabSetupFinished either buys a queued SKU or queries inventory,
        // and the query can resend owned purchases for license extension.
        mBilling = new Billing(this, this, mBase64EncodedPublicKey, 1024);

        if (mBilling.getState() == BillingState.UNINITIALIZED) {
            mBilling.startSetup();
        }

        mPendingPurchases = new ArrayList<>();

        mRadarFragment = (RadarFragment) getFragmentManager().findFragmentById(R.id.radar_fragment);
        // The radar starts in the off state without animation; later calls pass true.
        mRadarFragment.setState(RadarAnimatedView.STATE_OFF, false);

        mVpnService = null;

        // Setup profile manager instance

        mProfileManager = ProfileManager.getInstance(this);
        mPendingPurchase = null;

        // Loads the saved server country list; onStart falls back to the bundled list only if this
        // leaves it empty.
        ServerCountry.restoreValuesFromPreferences(this);

        timeoutCount = 0;

        // Sends client info only when a UUID is already stored, so a first launch skips it.
        sendClientInfo();
    }

    /**
     * Registration request; the request is also added to mRequestList along with the other tracked
     * requests.
     */
    private void registerClient() {
        showProgressDialog();

        RegisterRequest body = RegisterRequestFactory.getRegisterRequest(this);
        Log.d(TAG, "registerClient: " + body.toString());
        Request request = RequestFactory.registerClient(body);

        mRequestManager.execute(request, requestListener());
        mRequestList.add(request);
    }

    /**
     * Empty or missing UUID returns early; the request runs with a null listener, so its response
     * is not handled here.
     */
    private void sendClientInfo() {
        String id = mPrefs.getClientUuid();
        if (id == null || id.isEmpty()) return;
        Request clientInfoRequest = RequestFactory.postClientInfo(id);
        mRequestManager.execute(clientInfoRequest, null);
    }

    /**
     * Uses the UUID from the response rather than preferences, then starts both the license status
     * and server list requests for it.
     */
    public void onRegisterClient(RegisterData data) {
        String id = data.getClientUuid();
        Log.d(TAG, "onRegisterClient: " + id);
        getLicenseStatusUpdate(id);
        startServerListRequest(id);
        mRadarFragment.setState(RadarAnimatedView.STATE_OFF, false);
        // The menu may be absent, so the id is only pushed when the fragment was found in
        // onCreate.
        if (menuFragment != null) {
            menuFragment.updateId(id);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
        // Binding here and unbinding in onStop ties status listeners and mVpnService to the
        // visible lifetime.
        bindVpnService();
        Log.d(TAG, "onStart(): ");

        // Falls back to the bundled server_list.xml when neither preferences nor the server have
        // supplied countries yet.
        if (ServerCountry.getCountryValues().isEmpty()) {
            ServerCountry.setCountryValues(this, Utils.getServerList(this, "server_list.xml"));
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network or a disconnected one posts NO_INET_CONNECTION; only uninitialized,
        // idle, permissions, preparing, connecting and connected have a transition for it.
        if (netInfo == null || !netInfo.isConnected()) {
            postEvent(Events.NO_INET_CONNECTION);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // License and server list refresh on every resume, skipped when no UUID has been stored
        // yet.
        String id = mPrefs.getClientUuid();
        if (!TextUtils.isEmpty(id)) {
            getLicenseStatusUpdate(id);
            startServerListRequest(id);
        }
        buySequenceInitiated = false;

        Log.i("REQUEST", "Requesting my ip address");
        // Asks for the current public address through the non-routed server, so the shown IP
        // matches the state on return.
        Request getMyIpRequest = RequestFactory.getMyIpAddress(GetMyIp.ServerId.ServerNotRouted);
        startApiRequest(getMyIpRequest);

        requestListener().registerActivity();
        requestListener().updateInformation();

        // Resetting here gives each visit to the screen a fresh MAX_TIMEOUT_COUNT of automatic
        // retries.
        timeoutCount = 0;

        // Created once per instance; it runs on the Handler 60 s after preparation starts. If
        // still preparing, it counts a timeout and posts PREPARATION_FAILURE (preparing to idle,
        // then onTransitionPreparationError); if the state moved on, it resets the count.
        if (prepFailCallback == null) prepFailCallback = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "prep Timeout?");
                if (mFsm.getCurrentState().equals("preparing")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeoutCount++;
                            Log.i(TAG, "TimeoutCount " + timeoutCount);
                            postEvent(Events.PREPARATION_FAILURE);
                            if (timeoutCount >= MAX_TIMEOUT_COUNT) {
                                Toast.makeText(getApplicationContext(), getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    timeoutCount = 0;
                }

            }
        };

        // Same pattern for the connecting phase: a stuck connecting state counts a timeout and
        // posts VPN_DISCONNECTED, which runs onTransitionVpnConnectingFailed on the way to idle.
        if (connFailCallback == null) connFailCallback = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "connection Timeout?");
                if (mFsm.getCurrentState().equals("connecting")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeoutCount++;
                            Log.i(TAG, "TimeoutCount " + timeoutCount);
                            postEvent(Events.VPN_DISCONNECTED);
                            if (timeoutCount >= MAX_TIMEOUT_COUNT) {
                                Toast.makeText(getApplicationContext(), getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    timeoutCount = 0;
                }
            }
        };
        // The Handler is created lazily here, and the preparation and connecting steps post their
        // timeouts on it.
        if (handler == null) handler = new Handler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause(): ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
        Log.d(TAG, "onStop(): ");
        // Unbinding also removes this activity and the radar from VpnStatus, so updateState cannot
        // post events while the activity is stopped.
        unbindVpnService();
        // The progress dialog belongs to this activity's window, so it is dismissed and dropped
        // before the activity stops.
        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy(): AJAJAJAJAJAJAJ!!! who's gonna remember my state?");
    }

    /**
     * Builds a fresh profile named "sos" from one preparation response: the "[[INLINE]]" marker
     * makes the profile carry the CA, client certificate and key text itself instead of file
     * paths.
     */
    private VpnProfile prepareProfile(PreparationData preparationData) {
        VpnProfile profile = new VpnProfile("sos");
        Certificate cert = preparationData.getCertificate();


        profile.mAuthenticationType = 5;
        profile.mCaFilename = "[[INLINE]]" + cert.ca;
        profile.mClientCertFilename = "[[INLINE]]" + cert.certificate;
        profile.mClientKeyFilename = "[[INLINE]]" + cert.key;

        ServerAddress serverAddress = preparationData.getServerAddress();
        Log.e("Server ip", serverAddress.getIpV4());

        // The server is reached by its IPv4 address on a fixed port with forced DNS override and
        // AES-256-CBC, and the remote CN check is off.
        profile.mServerName = serverAddress.getIpV4();
        profile.mServerPort = "1193";
        profile.mOverrideDNS = true;
        profile.mCipher = "AES-256-CBC";
        profile.mExpectTLSCert = true;
        profile.mCustomConfigOptions = "suppress-timestamps\n";
        profile.mCheckRemoteCN = false;

        // The first connection entry is given the same server, port, protocol and custom options
        // as the profile-level fields so the two agree.
        profile.mConnections[0].mServerName = profile.mServerName;
        profile.mConnections[0].mServerPort = profile.mServerPort;
        profile.mConnections[0].mUseUdp = profile.mUseUdp;
        profile.mConnections[0].mCustomConfiguration = profile.mCustomConfigOptions;
        profile.mConnections[0].mUseCustomConfig = profile.mUseCustomConfig;
        return profile;
    }

    /**
     * Finds the profile by name, so it must run after addProfile; when no "sos" profile exists,
     * nothing is launched and only the connecting timeout will end the attempt.
     */
    private void startVpn() {
        VpnProfile vpnProfile = mProfileManager.getProfileByName("sos");
        if (vpnProfile != null) {
            Log.e(TAG, "Launching vpn helper ip = " + vpnProfile.mServerName);
            VPNLaunchHelper.startOpenVpn(vpnProfile, this);
        }
    }

    private void bindVpnService() {
        Intent intent = new Intent(this, OpenVPNService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, and the START_SERVICE action
        // is what makes it hand back the LocalBinder cast in onServiceConnected.
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindVpnService() {
        unbindService(mConnection);
        VpnStatus.removeStateListener(this);
        VpnStatus.removeStateListener(mRadarFragment);

        mVpnService = null;
    }

    public void onClickedConnect(View v) {
        Log.d(TAG, "onClickedConnect(): " + v);

        // VpnService.prepare returns an Intent while user consent is still needed and null once
        // granted, so the machine either detours through permissions or goes straight to
        // preparing. Only idle (and limit_exceeded, looping to itself) registers these events.
        if ((VpnService.prepare(this)) != null) {
            mFsm.postEvent(Events.OBTAIN_PERMISSIONS);
        } else {
            mFsm.postEvent(Events.PREPARE_CONNECTION);
        }
        invalidateOptionsMenu();
    }

    public void onClickedDisconnect() {
        Log.d(TAG, "onClickedDisconnect: vpnService " + mVpnService);
        stopVPNConnection();
    }

    /**
     * Without a bound service or a management interface the tunnel is left alone, but the
     * displayed information is still refreshed.
     */
    private void stopVPNConnection() {
        if (mVpnService != null && mVpnService.getManagement() != null) {
            mVpnService.getManagement().stopVPN();
        }
        requestListener().updateInformation();
    }

    private void onEnterPermissions() {
        Log.d(TAG, "onEnterPermissions(): ");
        // prepare is called again on entry because consent may have changed since
        // onClickedConnect; the answer comes back in onActivityResult as PERMISSIONS_GRANTED or
        // PERMISSIONS_DENIED.
        Intent intent = VpnService.prepare(this);
        startActivityForResult(intent, REQUEST_VPN_PERMISSION);
    }

    private void onTransitionPermissionsGranted() {
        Log.d(TAG, "onTransitionPermissionsGranted(): ");
        mRadarFragment.setState(RadarAnimatedView.STATE_CONNECTING, true);
    }

    /**
     * Denial returns to idle with the radar off and no retry.
     */
    private void onTransitionPermissionDenied(){
        mRadarFragment.setState(RadarAnimatedView.STATE_OFF, true);
        requestListener().updateInformation();
    }

    private void onEnterConnectionPreparation() {
        // Entering preparing while a request is still outstanding sends nothing new and arms no
        // new timeout.
        if (prepareConnectionRequest != null) {
            Log.d(TAG, "connectionPreparation request is still waiting");
        } else {
            Log.d(TAG, "onEnterConnectionPreparation(): ");
            // Both timeouts are cleared first so a leftover connecting timeout from an earlier
            // attempt cannot fire during this one.
            handler.removeCallbacks(prepFailCallback);
            handler.removeCallbacks(connFailCallback);
            handler.postDelayed(prepFailCallback, VPN_CONNECTION_TIMEOUT);

            // The request carries the device id, the chosen server country and the client UUID;
            // the PREPARATION_SUCCESS transition later expects the PreparationData in the event
            // extras.
            prepareConnectionRequest = RequestFactory.prepareConnection(Utils.getDeviceId(this), mPrefs.getServerCountry(), mPrefs.getClientUuid());
            startApiRequest(prepareConnectionRequest);
        }
    }

    /**
     * Cancels any in-flight preparation and at once posts the success event, so
     * preparing_connection_cancelled is a passing state that returns to idle. A pending
     * preparation timeout then finds the state is no longer preparing and only resets
     * timeoutCount.
     */
    private void onEnterConnectionCancel() {
        if (prepareConnectionRequest != null) {
            Log.d(TAG, "onEnterConnectionCancel(): ");
            cancelApiRequest(prepareConnectionRequest);
            prepareConnectionRequest = null;
        }
        mFsm.postEvent(Events.PREPARE_CONNECTION_CANCEL_SUCCESS);
    }

    /**
     * Clears the in-flight marker, shows the radar off and stops any tunnel, then schedules one
     * retry 1000 ms later while timeoutCount is below MAX_TIMEOUT_COUNT; the retry goes through
     * the license check so an unlicensed client is sent to login instead.
     */
    private void onTransitionPreparationError() {
        prepareConnectionRequest = null;
        mRadarFragment.setState(RadarAnimatedView.STATE_OFF, true);
        requestListener().updateInformation();
        stopVPNConnection();

        if (timeoutCount < MAX_TIMEOUT_COUNT) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (VpnConnectionValidator.isAllowToConnect(mLicenseStatus)) {
                                onClickedConnect(null);
                                mRadarFragment.setState(RadarAnimatedView.STATE_CONNECTING, true);
                            } else {
                                onNotAllowedToConnect();
                            }
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Swaps the preparation timeout for the connecting one, then replaces any old "sos" profile
     * with one built from the new data so stale server or certificates are not reused; startVpn
     * finds the new profile by that name.
     */
    private void onTransitionStartVpnConnection(Bundle extras) {
        Log.d(TAG, "onTransitionStartVpnConnection(): ");

        prepareConnectionRequest = null;

        handler.removeCallbacks(prepFailCallback);
        handler.removeCallbacks(connFailCallback);
        handler.postDelayed(connFailCallback, VPN_CONNECTION_TIMEOUT);

        // The key must match the one used where PREPARATION_SUCCESS is posted with its extras.
        PreparationData preparationData = extras.getParcelable("com.sos.connection.preparation.data");

        Log.e("Server ip prepared", preparationData.getServerAddress().getIpV4());

        VpnProfile profile = mProfileManager.getProfileByName("sos");
        if (profile != null) {
            mProfileManager.removeProfile(this, profile);
        }
        profile = prepareProfile(preparationData);
        mProfileManager.addProfile(profile);
        startVpn();
    }

    /**
     * Reached both from connecting to idle and from a failed hidden-IP check; it stops the tunnel
     * and, under MAX_TIMEOUT_COUNT timeouts, retries after 1000 ms using the same license rule as
     * a preparation error.
     */
    private void onTransitionVpnConnectingFailed() {
        Log.d(TAG, "onTransitionVpnConnectingFailed(): ");
        mRadarFragment.setState(RadarAnimatedView.STATE_OFF, true);
        stopVPNConnection();
        if (timeoutCount < MAX_TIMEOUT_COUNT) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (VpnConnectionValidator.isAllowToConnect(mLicenseStatus)) {
                                onClickedConnect(null);
                                mRadarFragment.setState(RadarAnimatedView.STATE_CONNECTING, true);
                            } else {
                                onNotAllowedToConnect();
                            }
                        }
                    });
                }
            }, 1000);
        }
    }

    /**
     * Only shows the dropped-connection toast; it changes neither state nor radar.
     */
    private void onTransitionVpnConnectionError() {
        Log.d(TAG, "onTransitionVpnConnectingFailed(): ");
        Utils.showToastMessage(this, getString(R.string.vpn_connection_dropped));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing gets first look at every result and returns true for its own purchase flow, so
        // those results never reach the switch.
        if (mBilling.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SELECT_COUNTRY:
                if (resultCode == Activity.RESULT_OK) {
                    // A confirmed country choice switches to the main frame and starts the
                    // reconnect sequence; a cancelled choice changes nothing.
                    onServerCountrySelectionChanged();
                }
                break;
            case REQUEST_VPN_PERMISSION:
                if (resultCode == Activity.RESULT_OK) {
                    mFsm.postEvent(Events.PERMISSIONS_GRANTED);
                } else {
                    mFsm.postEvent(Events.PERMISSIONS_DENIED);
                }
                break;
        }
    }

    /**
     * Maps OpenVPN status levels onto events: LEVEL_CONNECTED becomes VPN_CONNECTED, auth failure,
     * no network and not connected become VPN_DISCONNECTED, and every other level, such as
     * intermediate connecting steps, is ignored. runOnUiThread keeps every mFsm event on the UI
     * thread.
     */
    @Override
    public void updateState(String state, String logMessage, int localizedResId, VpnStatus.ConnectionStatus level) {
        Log.d(TAG, "updateState(): " + level);
        switch (level) {

            case LEVEL_CONNECTED:
                runOnUiThread(new PostEventRunnable(mFsm, Events.VPN_CONNECTED));
                break;
            case LEVEL_AUTH_FAILED:
            case LEVEL_NONETWORK:
            case LEVEL_NOTCONNECTED:
                runOnUiThread(new PostEventRunnable(mFsm, Events.VPN_DISCONNECTED));
                break;
            default:
                break;
        }
    }

    /**
     * The state names given here are the strings compared through getCurrentState().equals
     * elsewhere ("preparing", "connecting", "connected", "no_inet_connection"), so renaming a
     * state silently breaks those checks.
     */
    private void setupStateMachine() {
        Logger logger = new Logger(TAG);
        // The machine-wide transition hook is empty; all work hangs on state onEnter methods and
        // per-transition onTransition overrides.
        mFsm = new StateMachine(logger) {
            @Override
            public void onTransition(State from, State to) {
            }
        };

        // No entry action; it leaves only through INITIALIZED after binding or NO_INET_CONNECTION.
        State uninitializedState = new State("uninitialized");
        mFsm.addState(uninitializedState);

        // Entering idle clears the preparation marker so the next connect can send a new request.
        State idleState = new State("idle") {
            @Override
            public void onEnter(Event e) {
                onEnterIdle();
            }
        };
        mFsm.addState(idleState);

        State permissionsState = new State("permissions") {
            @Override
            public void onEnter(Event e) {
                onEnterPermissions();
            }
        };
        mFsm.addState(permissionsState);

        State connectionPreparationState = new State("preparing") {
            @Override
            public void onEnter(Event e) {
                onEnterConnectionPreparation();
            }
        };
        mFsm.addState(connectionPreparationState);

        State connectionPreparationCancelledState = new State("preparing_connection_cancelled") {
            @Override
            public void onEnter(Event e) {
                onEnterConnectionCancel();
            }
        };
        mFsm.addState(connectionPreparationCancelledState);

        // No entry action: launching the tunnel happens on the PREPARATION_SUCCESS transition into
        // this state, where the event extras are available.
        State connectingState = new State("connecting");
        mFsm.addState(connectingState);

        State connectedState = new State("connected") {
            @Override
            public void onEnter(Event e) {
                onTransitionVpnConnected();
            }
        };
        mFsm.addState(connectedState);

        // Entry stops the tunnel and shows the limit dialog; connect and permission events loop
        // back to this state, so attempts stay blocked until PURCHASE_COMPLETED moves to idle.
        State limitExceededState = new State("limit_exceeded") {
            @Override
            public void onEnter(Event e) {
                onEnterLimitExceeded();
            }

        };
        mFsm.addState(limitExceededState);
        State noInetConnectionState = new State("no_inet_connection") {
            @Override
            public void onEnter(Event e) {
                onEnterNoInet();
            }
        };
        mFsm.addState(noInetConnectionState);

        {
            // Cancelling is registered from preparing here and from connecting below; both paths
            // end in idle through the cancel state.
            connectionPreparationState.addTransition(new Transition(Events.CANCEL_PREPARE_CONNECTION, connectionPreparationCancelledState));
            connectionPreparationCancelledState.addTransition(new Transition(Events.PREPARE_CONNECTION_CANCEL_SUCCESS, idleState));
            {
                // One Transition instance is shared by six states; limit_exceeded and
                // preparing_connection_cancelled are left out, so losing internet there registers
                // no change.
                Transition t = new Transition(Events.NO_INET_CONNECTION, noInetConnectionState);
                uninitializedState.addTransition(t);
                idleState.addTransition(t);
                permissionsState.addTransition(t);
                connectionPreparationState.addTransition(t);
                connectingState.addTransition(t);
                connectedState.addTransition(t);
            }
            // The only way out of no_inet_connection; it goes to idle and closes the no-connection
            // dialog.
            noInetConnectionState.addTransition(new Transition(Events.INET_CONNECTION_BACK, idleState) {
                @Override
                public void onTransition(Event e) {
                    onInetBack();
                }
            });
        }

        {
            uninitializedState.addTransition(new Transition(Events.INITIALIZED, idleState));
            idleState.addTransition(new Transition(Events.PREPARE_CONNECTION, connectionPreparationState));
            idleState.addTransition(new Transition(Events.OBTAIN_PERMISSIONS, permissionsState));
            // Lets an already running tunnel reported at bind time go from idle straight to
            // connected.
            idleState.addTransition(new Transition(Events.VPN_CONNECTED, connectedState));
            {
                // Shared by idle, connected and preparing; connecting does not register
                // LIMIT_EXCEEDED.
                Transition t = new Transition(Events.LIMIT_EXCEEDED, limitExceededState);
                idleState.addTransition(t);
                connectedState.addTransition(t);
                connectionPreparationState.addTransition(t);
            }
            {
                limitExceededState.addTransition(new Transition(Events.PREPARE_CONNECTION, limitExceededState));
                limitExceededState.addTransition(new Transition(Events.OBTAIN_PERMISSIONS, limitExceededState));
                limitExceededState.addTransition(new Transition(Events.PURCHASE_COMPLETED, idleState) {
                    @Override
                    public void onTransition(Event e) {
                        onTransitionPurchaseCompleted();
                    }
                });
            }
        }

        {
            // Grant goes on to preparing with the radar connecting; denial goes back to idle.
            permissionsState.addTransition(new Transition(Events.PERMISSIONS_GRANTED, connectionPreparationState) {
                @Override
                public void onTransition(Event e) {
                    onTransitionPermissionsGranted();
                }
            });
            permissionsState.addTransition(new Transition(Events.PERMISSIONS_DENIED, idleState) {
                @Override
                public void onTransition(Event e) {
                    onTransitionPermissionDenied();
                }
            });
        }

        {
            // Failure returns to idle and may schedule a retry; success moves to connecting and
            // builds the profile from the event extras.
            connectionPreparationState.addTransition(new Transition(Events.PREPARATION_FAILURE, idleState) {
                @Override
                public void onTransition(Event e) {
                    onTransitionPreparationError();
                }
            });
            connectionPreparationState.addTransition(new Transition(Events.PREPARATION_SUCCESS, connectingState) {
                @Override
                public void onTransition(Event e) {
                    onTransitionStartVpnConnection(e.getExtras());
                }
            });
        }

        {
            connectingState.addTransition(new Transition(Events.CANCEL_PREPARE_CONNECTION, connectionPreparationCancelledState));
            // Starts the 20-second license polling and hands the management interface to the
            // listener; this relies on mVpnService being bound.
            connectingState.addTransition(new Transition(Events.VPN_CONNECTED, connectedState) {
                @Override
                public void onTransition(Event e) {
                    startLicenseStatusRequest(mPrefs.getClientUuid());
                    requestListener().setOpenVPNManagement(mVpnService.getManagement());
                }
            });
            // Tunnel failure while connecting stops polling, returns to idle and may retry after
            // 1000 ms.
            connectingState.addTransition(new Transition(Events.VPN_DISCONNECTED, idleState) {
                @Override
                public void onTransition(Event e) {
                    stopLicenseStatusRequest();
                    onTransitionVpnConnectingFailed();
                }
            });
            // A disconnect status while already idle only stops polling and resets menu and radar.
            idleState.addTransition(new Transition(Events.VPN_DISCONNECTED, idleState) {
                @Override
                public void onTransition(Event e) {
                    stopLicenseStatusRequest();
                    invalidateOptionsMenu();
                    mRadarFragment.setState(RadarAnimatedView.STATE_OFF, true);
                }
            });
            // Dropping from connected stops polling, refreshes the public IP, writes state 1 and
            // turns the radar off; when a country change is pending and the service is bound, one
            // new connect attempt follows under the license rule, and the flag is cleared either
            // way.
            connectedState.addTransition(new Transition(Events.VPN_DISCONNECTED, idleState) {
                @Override
                public void onTransition(Event e) {
                    stopLicenseStatusRequest();
                    invalidateOptionsMenu();
                    Request myIpRequest = RequestFactory.getMyIpAddress(GetMyIp.ServerId.ServerNotRouted);
                    startApiRequest(myIpRequest);
                    mPrefs.setState(1);
                    mRadarFragment.setState(RadarAnimatedView.STATE_OFF, true);
                    Log.d(TAG, "onTransition: vpnService " + mVpnService + " reconesting " + reconnecting);
                    if (reconnecting && (mVpnService != null)) {
                        if (VpnConnectionValidator.isAllowToConnect(mLicenseStatus)) {
                            onClickedConnect(null);
                            mRadarFragment.setState(RadarAnimatedView.STATE_CONNECTING, true);
                        } else {
                            onNotAllowedToConnect();
                        }
                        reconnecting = false;

                    }
                }
            });
            // A repeated connected status re-runs the hidden-IP check; the polling call only sends
            // one extra request when the scheduler already exists.
            connectedState.addTransition(new Transition(Events.VPN_CONNECTED, connectedState) {
                @Override
                public void onTransition(Event e) {
                    startLicenseStatusRequest(mPrefs.getClientUuid());
                    onTransitionVpnConnected();
                }
            });

        }

        // Must come after all states and transitions are added, since the machine starts at
        // uninitialized right away.
        mFsm.setInitialState(uninitializedState);
        mFsm.start();
    }

    /**
     * The license is refreshed after a purchase so mLicenseStatus, and with it the validator's
     * answer, reflects the new entitlement.
     */
    private void onTransitionPurchaseCompleted() {
        getLicenseStatusUpdate(mPrefs.getClientUuid());
    }

    private void onInetBack() {
        if (noConnectionDialog != null) {
            noConnectionDialog.dismiss();
        }
    }

    /**
     * Also reused by dispatchTouchEvent: a new dialog is shown only when none exists or the
     * current one is not visible, then state 1 is stored and the radar shows the no-internet text.
     */
    private void onEnterNoInet() {
        if (noConnectionDialog == null || !noConnectionDialog.isVisible()) {
            noConnectionDialog = NoConnectionDialog.showDialog(getFragmentManager());
        }
        mPrefs.setState(1);
        mRadarFragment.onUpdateString(getString(R.string.no_internet_connection), null);
        mRadarFragment.clearSecondaryText();
    }

    /**
     * While offline with no dialog attached, each touch is swallowed and brings the dialog back.
     * Example: the user dismisses it, taps the radar, the tap never reaches the view and the
     * dialog reappears.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (shouldDisplayNoInetDialog()) {
            onEnterNoInet();
            return false;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * True only in no_inet_connection when the dialog was never created or is not attached to the
     * fragment manager.
     */
    public boolean shouldDisplayNoInetDialog() {
        if (mFsm.getCurrentState().equals("no_inet_connection")) {
            if (noConnectionDialog == null || !noConnectionDialog.isAdded()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Stops the tunnel and shows the limit dialog on every entry into limit_exceeded.
     */
    private void onEnterLimitExceeded() {
        mRadarFragment.setState(RadarAnimatedView.STATE_OFF, true);
        stopVPNConnection();
        LimitExceededDialog.showDialog(getFragmentManager());
    }

    private void onEnterIdle() {
        prepareConnectionRequest = null;
    }

    /**
     * Both timeouts are dropped once a tunnel is reported up, then the server is asked whether the
     * public IP is hidden; the answer reaches onVerifyHideIp.
     */
    private void onTransitionVpnConnected() {
        handler.removeCallbacks(prepFailCallback);
        handler.removeCallbacks(connFailCallback);
        Log.d(TAG, "onTransitionVpnConnected: verify ip now");
        Request verifyHideIpRequest = RequestFactory.verifyHideIp();
        startApiRequest(verifyHideIpRequest);
    }

    /**
     * consumePurchases is only set when billing is already set up; when setup has to start first,
     * the query after setup is handled as a normal inventory query.
     */
    public void onConsumeClicked(View v) {
        onIabPurchaseFinished(null, null);
        if (mBilling.getState() == BillingState.UNINITIALIZED) {
            mBilling.startSetup();
        } else {
            consumePurchases = true;
            mBilling.queryInventory(null, avaliableSkus);
        }
    }

    public void postEvent(int event) {
        mFsm.postEvent(event);
    }

    public void postEvent(int event, Bundle extras) {
        mFsm.postEvent(event, extras);
    }

    public void onDebugInfoClicked(View v) {
        Intent debugInfo = new Intent(this, LogWindow.class);
        startActivity(debugInfo);
    }

    private static final int MAX_TIMEOUT_COUNT = 3;
    protected Purchase mPendingPurchase;

    /**
     * With billing ready the query runs now; in other states only the flag is set, and the next
     * successful inventory query (such as the one after setup) opens the purchase dialog.
     */
    public void initiateBuySequence() {
        buySequenceInitiated = true;
        if (mBilling.getState() == BillingState.UNINITIALIZED) {
            mBilling.startSetup();
        } else if (mBilling.getState() == BillingState.READY) {
            Log.d(TAG, "IabHelper: " + avaliableSkus.length);
            mBilling.queryInventory(null, avaliableSkus);
        }
    }

    /**
     * Returns to the main frame and marks a reconnect; a live tunnel is stopped so the
     * connected-to-idle transition starts the new connection, while the new country's server
     * address is requested at the same time.
     */
    public void onServerCountrySelectionChanged() {
        hideMenuFrame();
        showMainFrame();
        reconnecting = true;
        if (mFsm.getCurrentState().equals("connected")) {
            stopVPNConnection();
        }
        Request serverAddrRequest = RequestFactory.getServerAddress(mPrefs.getClientUuid(), mPrefs.getServerCountry().getCode());
        mRequestManager.execute(serverAddrRequest, requestListener());
        mRequestList.add(serverAddrRequest);
    }

    /**
     * Successful setup either buys the first queued SKU or queries inventory; a failed setup is
     * only logged, and purchases or queries waiting on it do not run.
     */
    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            if (!mPendingPurchases.isEmpty()) {
                mBilling.purshaseItem(this, mPendingPurchases.get(0));
                mPendingPurchases.remove(0);
            } else {
                mBilling.queryInventory(null, avaliableSkus);
            }
        } else {
            Log.e("BILLING", "onIabSetupFinished: something went wrong");
        }
    }

    public void buyProduct(String product) {
        mBilling.purshaseItem(this, product);
    }

    /**
     * On success it can do two things: with a buy sequence pending it shows PurchaseDialog built
     * from SKU details in avaliableSkus order, then it walks the SKUs for owned purchases. Each
     * owned purchase is consumed when consumePurchases is set; otherwise it is stored as
     * renewedPurchase and, for a known licence type other than COVERMOUNT_LIMITED, sent to extend
     * the license before returning.
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d(TAG, "onQueryInventoryFinished: ");
        if (result.isSuccess()) {
            Log.d(TAG, "onQueryInventoryFinished: success");
            if (buySequenceInitiated) {
                mSkusDetails = new SkuDetails[avaliableSkus.length];
                for (int i = 0; i < avaliableSkus.length; i++) {
                    mSkusDetails[i] = inventory.getSkuDetails(avaliableSkus[i]);
                    Log.d(TAG, String.format("onQueryInventoryFinished: %s %s", avaliableSkus[i], mSkusDetails[i]));
                }
                PurchaseDialog.showDialog(getFragmentManager(), mSkusDetails);
                buySequenceInitiated = false;
            }
            for (String sku : avaliableSkus) {
                Purchase purchase = inventory.getPurchase(sku);
                if (purchase != null) {
                    Log.d(TAG, "onQueryInventoryFinished: purchase " + purchase.toString());
                    if (consumePurchases) {
                        mBilling.consumeItem(purchase);
                    } else {
                        renewedPurchase = purchase;
                        if (mLicenseStatus != null && mLicenseStatus.getLicenceType() != LicenceType.COVERMOUNT_LIMITED) {
                            Request extendLicenseRequest = RequestFactory.extendLicense(mPrefs.getClientUuid(), purchase.getSku(), purchase.getToken(), purchase.getPurchaseTime());
                            startApiRequest(extendLicenseRequest);
                            // Returns after the first extension request, so when both SKUs are
                            // owned only the one listed first in avaliableSkus is sent.
                            return;
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "onQueryInventoryFinished: something went wrong");
        }
        // Reached on failure and after a full walk, so the consume switch covers only one query.
        consumePurchases = false;
    }

    /**
     * Leaves the current state alone and only shows the failure text on the radar.
     */
    public void onExtendedLicenseFailed() {
        mRadarFragment.onUpdateString(getString(R.string.purchase_processing_failed), null);
    }

    @Override
    public void onConsumeMultiFinished(List<IabResult> results, List<Purchase> purchases) {
    }

    @Override
    public void onConsumeFinished(IabResult result, Purchase purchase) {
        Log.d(TAG, "Item successfully consumed.");
        Toast.makeText(this, String.format("Item successfully consumed. %s", purchase.getSku()), Toast.LENGTH_SHORT).show();
    }

    /**
     * A successful purchase sends its SKU, token and time for license extension, shows the
     * processing text and posts PURCHASE_COMPLETED, which only limit_exceeded handles (to idle,
     * with a license refresh).
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        if ((result != null) && (info != null) && ((result.isSuccess()))) {
            String sku = info.getSku();
            Request request = RequestFactory.extendLicense(mPrefs.getClientUuid(), sku, info.getToken(), info.getPurchaseTime());
            startApiRequest(request);
            mRadarFragment.onUpdateString(getString(R.string.processing_purchase_dialog), null);
            postEvent(Events.PURCHASE_COMPLETED);
        }
    }

    /**
     * The menu is given the current state name before being shown; the toggle icon becomes close
     * and the title is cleared.
     */
    public void showMenuFrame() {
        menuFragment.updateVpnState(mFsm.getCurrentState());
        menuFragmentFrame.setVisibility(View.VISIBLE);
        menuImage.setImageResource(R.drawable.ic_close);
        setTitle(null);
    }

    public void hideMenuFrame() {
        menuFragmentFrame.setVisibility(View.GONE);
    }

    public void showMainFrame() {
        mainFrame.setVisibility(View.VISIBLE);
        menuImage.setImageResource(R.drawable.ic_menu);
        setAppTitle();
    }

    public void hideMainFrame() {
        mainFrame.setVisibility(View.GONE);
    }

    /**
     * With the main frame visible, back behaves as normal; with the menu open, it only closes the
     * menu.
     */
    @Override
    public void onBackPressed() {
        if (mainFrame.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            hideMenuFrame();
            showMainFrame();
        }
    }

    private void setAppTitle() {
        setTitle(R.string.app_title_name);
    }

    /**
     * All titles, including the resource id passed by setAppTitle through Activity.setTitle(int),
     * end up in the custom titleView rather than the default action bar title.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Toggles login: a logged-in user is logged out, anyone else gets the login screen without
     * clearing the task.
     */
    @Override
    public void onLoginClick() {
        if (mPrefs.isUserLogged()) {
            logout();

        } else {
            startLoginActivity(false);
        }
    }

    /**
     * Toggles protection: when not connected it connects if the license allows, otherwise it sends
     * the user to login; when connected it stops the tunnel. Either way the main frame comes back.
     */
    @Override
    public void onActivateProtectionClick() {
        if (!mFsm.getCurrentState().equals("connected")) {
            if (VpnConnectionValidator.isAllowToConnect(mLicenseStatus)) {
                mRadarFragment.setState(RadarAnimatedView.STATE_CONNECTING, true);
                onClickedConnect(null);
            } else {
                onNotAllowedToConnect();
            }
        } else {
            mRadarFragment.setState(RadarAnimatedView.STATE_OFF, true);
            requestListener().updateInformation();
            stopVPNConnection();
        }
        hideMenuFrame();
        showMainFrame();
    }

    @Override
    public void onChangeCountryClick() {
        Intent intent = CountriesActivity.newIntent(this);
        startActivityForResult(intent, REQUEST_SELECT_COUNTRY);
    }

    /**
     * Buying needs a logged-in user; for anyone else the click does nothing.
     */
    @Override
    public void onBuyPremiumClick() {
        if (mPrefs.isUserLogged()) {
            initiateBuySequence();
        }
    }

    @Override
    public void onHelpCenterClick() {
        Utils.launchWebBrowser(this, this.getString(R.string.help_center_url));
    }

    @Override
    public void onAboutClick() {
        Intent intent = AboutActivity.newIntent(this);
        startActivity(intent);
    }

    @Override
    public void onConsumeClick() {
        Log.d(TAG, "onConsumeClick");
        onConsumeClicked(null);
    }

    /**
     * Server list request for this client, tagged with the fixed "android_app" value.
     */
    private void startServerListRequest(final String clientId) {
        Request serverListRequest = RequestFactory.getServerList(clientId, "android_app");
        startApiRequest(serverListRequest);
    }

    /**
     * The first call creates the scheduler with a zero delay, so a request goes out at once and
     * then every 20 s; later calls only send one extra request. clientId is captured when the
     * scheduler is created, and the periodic calls run on the scheduler's thread, not the UI
     * thread.
     */
    private void startLicenseStatusRequest(final String clientId) {
        if (mScheduler == null) {
            mScheduler = Executors.newSingleThreadScheduledExecutor();
            mScheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    getLicenseStatusUpdate(clientId);

                }
            }, 0, TRAFFIC_STATUS_UPDATE_INTERVAL, TimeUnit.SECONDS);
        } else {
            getLicenseStatusUpdate(clientId);
        }
    }

    private void getLicenseStatusUpdate(String clientId) {
        startApiRequest(RequestFactory.getLicenseStatus(clientId));
    }

    /**
     * Shutting down stops further periodic runs; nulling the field lets the next
     * startLicenseStatusRequest create a new scheduler.
     */
    private void stopLicenseStatusRequest() {
        Log.d(TAG, "stopLicenseStatusRequest: /status shutdown " + (mScheduler != null && !mScheduler.isShutdown() && !mScheduler.isTerminated()));
        if (mScheduler != null && !mScheduler.isShutdown() && !mScheduler.isTerminated()) {
            Log.d(TAG, "stopLicenseStatusRequest: /status shutdown");
            mScheduler.shutdown();
            mScheduler = null;
        }
    }

    public void updateMenuLicence() {
        if (menuFragment != null) {
            menuFragment.updateLicenceStatus(mLicenseStatus);
        }
    }

    /**
     * Does nothing for a logged-in user or while stopped; otherwise it starts login clearing the
     * task.
     */
    public void onNotAllowedToConnect() {
        if (!mPrefs.isUserLogged() && isActive()) {
            startLoginActivity(true);
        }
    }

    void startLoginActivity(boolean clearTask) {
        Intent intent = clearTask ? LoginActivity.newIntentClearTask(this) : LoginActivity.newIntent(this);
        startActivity(intent);
    }

    /**
     * Acts only while VpnConnectionValidator reports connected: a hidden IP refreshes the shown
     * address, sets the radar to connected, cancels notification 0 and stores state 2, while a
     * visible IP is handled as a failed connect (tunnel stopped, retry under MAX_TIMEOUT_COUNT).
     */
    public void onVerifyHideIp(boolean hidden) {
        Log.d(TAG, "onVerifyHideIp: " + hidden);
        if (VpnConnectionValidator.isConnected()) {
            if (hidden) {
                invalidateOptionsMenu();
                Request request = RequestFactory.getMyIpAddress(GetMyIp.ServerId.ServerNotRouted);
                startApiRequest(request);
                mRadarFragment.onVPNConnected();
                NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancel(0);
                mPrefs.setState(2);
            } else {
                onTransitionVpnConnectingFailed();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog until onLogoutSuccess or onLogoutFailed dismisses it.
     */
    private void logout() {
        logoutDialog = getLogoutDialog();
        logoutDialog.show();
        Request logout = RequestFactory.logout(mPrefs.getClientUuid());
        startApiRequest(logout);
    }

    private ProgressDialog getLogoutDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.logout_progress));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Success and failure are handled the same way: the user is logged out locally and the license
     * is refreshed for the same client UUID.
     */
    public void onLogoutSuccess(Logout response) {
        logoutDialog.dismiss();
        logoutDialog = null;
        mPrefs.setUserLogged(false);
        menuFragment.onLoggedOut();
        String clientUuid = mPrefs.getClientUuid();
        getLicenseStatusUpdate(clientUuid);
    }

    public void onLogoutFailed() {
        logoutDialog.dismiss();
        logoutDialog = null;
        mPrefs.setUserLogged(false);
        menuFragment.onLoggedOut();
        String clientUuid = mPrefs.getClientUuid();
        getLicenseStatusUpdate(clientUuid);
    }

    /**
     * Stores the status for the validator, refreshes the menu and options, hides the registration
     * progress dialog and updates traffic; if the server needs auth and nobody is logged in, login
     * starts clearing the task.
     */
    public void onLicenseStatusUpdate(LicenceStatus licenseStatus) {
        mLicenseStatus = licenseStatus;
        updateMenuLicence();
        invalidateOptionsMenu();
        hideProgressDialog();
        updateTrafficStatus(licenseStatus.getTraffic());
        if (licenseStatus.isAuthRequired() && !mPrefs.isUserLogged()) {
            Intent intent = LoginActivity.newIntentClearTask(this);
            startActivity(intent);
        }
    }

    /**
     * A null traffic block leaves the view unchanged; when the view throws
     * VPNOutOfCapacityException, LIMIT_EXCEEDED is posted, which from idle, preparing or connected
     * stops the tunnel and shows the limit dialog.
     */
    private void updateTrafficStatus(Traffic traffic) {
        if (traffic == null) return;
        TrafficStatusView trafficView = (TrafficStatusView) findViewById(R.id.traffic_status);
        try {
            trafficView.updateTrafficInfo(this, traffic.getUsed(), traffic.getMax(), traffic.getUsed() + "MB");
        } catch (VPNOutOfCapacityException e) {
            postEvent(Events.LIMIT_EXCEEDED);
        }
    }
}
