/*
 * Shows a radar screen whose draggable shield starts and stops the VPN, and plots devices found on
 * the local Wi-Fi subnet as radar points. A broadcast receiver watches connectivity changes; on
 * Wi-Fi it schedules a delayed subnet discovery, and that discovery calls back into addHost.
 * Touches, clicks, VPN status callbacks and host-activity calls all pass through setState, which
 * records onState and moves the shield, colours, texts and radar to match. Until the one-time
 * intro slide-in started from onPreDraw finishes, setState only records the state, and
 * inAnimationEnded replays it. The lifecycle order onCreate, onCreateView, onResume matters
 * because later steps use connMgr, net and mView from earlier ones.
 */
package com.melvinia.onlineshield.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.countries.CountriesActivity;
import com.melvinia.onlineshield.countries.CountryFlagUtil;
import com.melvinia.onlineshield.main.MainActivity2;
import com.melvinia.onlineshield.preferences.AppPreferences;
import com.melvinia.onlineshield.ui.view.RadarAnimatedView;
import com.melvinia.onlineshield.validators.VpnConnectionValidator;

import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.core.VpnStatus.StateListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import network.DefaultDiscovery;
import network.Network.DiscoveryListener;
import network.Network.HostBean;
import network.Network.NetInfo;

/**
 * Acts as the pre-draw hook for the intro layout, the listener for subnet discovery and VPN
 * status, and the touch and click handler for the shield and radar.
 */
public class RadarFragment extends Fragment implements ViewTreeObserver.OnPreDrawListener,
        DiscoveryListener, OnTouchListener, OnClickListener, StateListener {
    private static final String TAG = "RadarFragment";
    /**
     * Milliseconds between the shield reaching the bottom and the hint message fading in.
     */
    private static final long HINT_FADE_DELAY = 3000;
    /**
     * Milliseconds for the intro slide-in of the phone, message bar and shield.
     */
    private static final long IN_ANIMATION_DURATION = 1000;
    /**
     * Milliseconds for shield, dome, phone and fade animations.
     */
    private final int ANIMATION_DURATION = 300;

    /**
     * last string reported.
     */
    private String lastStatus = "";
    /**
     * last localized string reported.
     */
    private Integer lastLocalizedResId = null;
    private ConnectivityManager connMgr;
    /**
     * DHCP data captured when a Wi-Fi discovery is scheduled and handed to the discovery task.
     */
    private DhcpInfo mDhcpInfo;
    private Drawable mRedShield, mOrangeShield, mGreenShield;
    private ImageView flagImageView;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; ACTION_MOVE repositions the shield only while
     * it is true.
     */
    private boolean isDragging;
    private Picasso picasso;
    private AppPreferences appPreferences;
    /**
     * Cached by getHintToastMessage; null until moveToBottom first asks for the hint view.
     */
    private View hintToastView;
    private Timer showHintTimer;
    private boolean hintShown;
    private View mView;
    /**
     * Bounce animation started by the bottom bounce task; cancelled when a drag begins.
     */
    private ObjectAnimator mBottomJumpingAnimation;
    /**
     * Repeating bounce task scheduled on mTimer after the shield lands at the bottom; any earlier
     * task is cancelled before a new one replaces it.
     */
    private TimerTask mBottomJumpingTask;
    /**
     * Created in onCreate and cancelled in onDestroy; it only carries the bounce task.
     */
    private Timer mTimer;
    /**
     * Delays the start of discovery; a new Timer replaces it for each scheduled search.
     */
    private Timer mDiscoveryTimer;
    private MainActivity2 mActivity;
    private View mShieldView;
    /**
     * Static, so found hostnames outlive a single fragment instance and are redrawn by
     * updateDisplayHosts when a new view is inflated.
     */
    private static ArrayList<String> hosts;
    /**
     * Wi-Fi IP of this device; addHost drops hosts with this IP, and drops every host while it is
     * null.
     */
    private String myIpAddress;
    /**
     * False until the first intro animation ends; while false, setState records the state without
     * animating.
     */
    private boolean inAnimationEnded;
    /**
     * Built by computeAnimations; only its first animator gets an end listener.
     */
    private List<ObjectAnimator> pendingAnimations;

    /**
     * Hosts the radar refused in addPoint; a fresh list is made for each discovery run.
     */
    private List<HostBean> hostsToAdd;

    private DefaultDiscovery mDiscoveryTask;

    /**
     * Discovery range as unsigned 32-bit values held in longs, computed in startDiscovering.
     */
    private long network_ip = 0;
    private long network_start = 0;
    private long network_end = 0;
    /**
     * Trimmed IP last passed to refreshServerInfo; moveToDisconnected puts it in the subtext.
     */
    private String deviceIp;
    private NetInfo net;
    /**
     * SSID of the last searched network, so a change of network triggers a new search.
     */
    private String previousWifiName;
    /**
     * Static flag marking that the current Wi-Fi has been searched; onPause and a switch to mobile
     * data reset it.
     */
    private static boolean searchedForHosts = false;
    /**
     * One of the RadarAnimatedView state constants once set; it keeps the int default until the
     * first assignment.
     */
    private int onState;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be MainActivity2, or this cast throws.
        mActivity = (MainActivity2) getActivity();
        // The timer for the bottom bounce task; onDestroy cancels it.
        mTimer = new Timer();

        connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // NetInfo reads Wi-Fi and mobile details on request; the receiver refreshes it before
        // reading ip and ssid.
        net = new NetInfo(mActivity);
        // Created only once per process, so hosts found earlier stay listed for later instances.
        if (hosts == null)
            hosts = new ArrayList<String>();

        mRedShield = getResources().getDrawable(R.drawable.red);

        mGreenShield = getResources().getDrawable(R.drawable.green);

        mOrangeShield = getResources().getDrawable(R.drawable.orange);

        picasso = Picasso.with(getActivity());
        appPreferences = new AppPreferences(getActivity());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("FRAGMENT", "onPause");
        Log.i(TAG, "onPause hosts: " + hosts.size());
        // Pairs with the registerReceiver call in onResume.
        mActivity.unregisterReceiver(receiver);
        ((RadarAnimatedView) mView.findViewById(R.id.radar)).onPause();
        // Cancels a discovery start that is still waiting out its delay, so it cannot run while
        // paused.
        if (mDiscoveryTimer != null)
            mDiscoveryTimer.cancel();
        stopDiscovering();
        // Lets the next Wi-Fi broadcast after resume search again, even on the same SSID.
        searchedForHosts = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Timer accepts no more tasks, so no bounce can be scheduled after this.
        mTimer.cancel();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set up broadcast receiver to detect connection and wifi status

        IntentFilter filter = new IntentFilter();
        // Connectivity, Wi-Fi state and supplicant state changes all lead to the same receiver,
        // which re-checks the active network each time.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        mActivity.registerReceiver(receiver, filter);

        // Red is the fallback, so STATE_OFF and any unrecognised state show the red bar.
        int color = R.color.bottom_red;
        View message = mView.findViewById(R.id.protected_message);
        if (onState == RadarAnimatedView.STATE_ON) {
            color = R.color.bottom_green;
        } else if (onState == RadarAnimatedView.STATE_CONNECTING) {
            color = R.color.orange;
            ((TextView) message.findViewById(R.id.protected_text)).setText(getString(R.string.connecting));
        }
        message.setBackgroundColor(getResources().getColor(color));
        mActivity.requestListener().updateInformation();
        ((RadarAnimatedView) mView.findViewById(R.id.radar)).onResume();
    }

    /**
     * Handler for wifi change detection.
     */

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        /**
         * Will be called if connectivity status changes
         */

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both stay false for active network types other than Wi-Fi and mobile, so neither
            // branch below runs for them.
            boolean isMobile = false;
            boolean isWifi = false;
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            // Is there any connectivity at all?
            if (activeNetwork != null
                    && activeNetwork.getDetailedState() == DetailedState.CONNECTED) {
                // Any CONNECTED active network reports connectivity as back, whatever its type.
                mActivity.postEvent(MainActivity2.Events.INET_CONNECTION_BACK);
                // Get type of connectivity
                int inetType = activeNetwork.getType();
                if (inetType == ConnectivityManager.TYPE_WIFI) {
                    isMobile = false;
                    isWifi = true;
                }
                if (inetType == ConnectivityManager.TYPE_MOBILE) {
                    isMobile = true;
                    isWifi = false;
                }
            } else {
                // no connectivity at all
                mActivity.postEvent(MainActivity2.Events.NO_INET_CONNECTION);
            }

            // On Wi-Fi, ip and ssid are refreshed before the search check reads them.
            if (isWifi) {
                net.getWifiInfo();
                myIpAddress = net.ip;
                // Discovery runs only when an SSID is known and either no search has run yet or
                // the SSID differs from last time. The same SSID is searched again only after
                // searchedForHosts is reset in onPause or by a mobile connection.
                if (net.ssid != null
                        && (searchedForHosts == false || !net.ssid
                        .equals(previousWifiName))) {
                    // The DHCP info is read now so the discovery started later uses this network's
                    // data.
                    WifiManager wifiManager = (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
                    mDhcpInfo = wifiManager.getDhcpInfo();
                    previousWifiName = net.ssid;
                    ((RadarAnimatedView) mView.findViewById(R.id.radar))
                            .setConnectionMobile(false);
                    // The activity gets the SSID to display; previousWifiName was set just above
                    // for the next comparison.
                    mActivity.requestListener().setWifiName(net.ssid);
                    net.getIp();

                    // Runs startDiscovering on the Timer's own thread, not the UI thread.
                    TimerTask task = new TimerTask() {
                        public void run() {
                            startDiscovering();
                        }
                    };
                    // The flag is set and the host list emptied before scheduling, so a repeated
                    // broadcast for the same SSID does not search twice.
                    searchedForHosts = true;
                    hosts.clear();
                    if (mDiscoveryTimer != null)
                        mDiscoveryTimer.cancel();
                    // A cancelled Timer cannot schedule again, so a new one is made each time.
                    mDiscoveryTimer = new Timer();
                    // Waits 2000 ms before discovery starts.
                    mDiscoveryTimer.schedule(task, 2000);

                }
            } else if (isMobile) {

                // Clearing the flag makes the next Wi-Fi connection search again even if the SSID
                // is unchanged.
                searchedForHosts = false;
                net.getMobileInfo();
                mActivity.requestListener().setMobileCarrierName(net.carrier);

                // A broadcast can arrive while no view is inflated, so the radar is touched only
                // when mView exists.
                if (mView != null) {
                    ((RadarAnimatedView) mView.findViewById(R.id.radar))
                            .setConnectionMobile(true);
                }

            }
        }

    };

    /**
     * Stores each non-null value in the license-status preferences, then sets the heading and
     * subtext from onState.
     */
    public void refreshServerInfo(String carrierName, String wifiName,
                                  String myIp) {
        // Returns before getActivity and getString are used while the fragment is detached.
        if (!this.isAdded()) {
            return;
        }

        Editor localStore = getActivity().getSharedPreferences(
                "com.sos.preferences.license.status", Context.MODE_PRIVATE).edit();

        if (carrierName != null) {
            localStore.putString("com.sos.preferences.mobile.carrier", carrierName);
        }

        if (wifiName != null) {
            localStore.putString("com.sos.preferences.ssid", wifiName);
        }

        if (myIp != null) {
            localStore.putString("com.sos.preferences.my.ip", myIp);
        }

        // commit writes synchronously; moveToConnected, onTouch and onClick read these keys back.
        localStore.commit();

        // Stays empty when myIp is null, and then the subtext is left unchanged at the end. The
        // calls in this file pass null.
        String trimmedIp = "";
        if (myIp != null) {
            trimmedIp = myIp.trim();
            deviceIp = myIp.trim();
        }

        String heading;
        String message;

        String connectedTo = null;
        // The country suffix is added only when the server country list is ready; otherwise
        // connectedTo stays null.
        if (ServerCountry.areCountriesReady()) {
            ServerCountry country = mActivity.mPrefs.getServerCountry();
            connectedTo = " (" + country.getName(mActivity) + ")";
        }


        // For STATE_ON with a non-empty IP and countries ready, the message is the formatted
        // connected text followed by " (" + the country name + ")".
        switch (onState) {
            case RadarAnimatedView.STATE_OFF:
                heading = getString(R.string.vpn_inactive);
                message = getString(R.string.wifi_not_connected_subtext, trimmedIp);
                break;

            case RadarAnimatedView.STATE_ON:
                heading = getString(R.string.vpn_active);
                message = getString(R.string.wifi_connected_subtext, trimmedIp);
                if (connectedTo != null) {
                    message += connectedTo;
                }
                break;
            case RadarAnimatedView.STATE_CONNECTING:
                heading = getResources().getString(R.string.connecting);
                // Connecting shows only the heading; the subtext is not touched while the IP is
                // empty.
                message = "";
                break;
            default:
                heading = "";
                message = "";
                break;
        }

        TextView headingTextView = (TextView) mView.findViewById(R.id.protected_text);

        headingTextView.setText(heading);
        TextView messageTextView = (TextView) mView.findViewById(R.id.protect_subtext);
        // The heading is always written, but the subtext only when an IP was given.
        if (!trimmedIp.equals("")) {
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        }
    }

    public void onVPNConnected() {
        // Marks the change as valid, so the connected visuals run once the intro animation has
        // ended.
        setState(RadarAnimatedView.STATE_ON, true);
    }

    /**
     * Change state
     *
     * @param state        new state
     * @param isStateValid is the new state a valid one
     */

    public void setState(int state, boolean isStateValid) {
        // Stored before the checks, so a rejected or early call still leaves the latest state for
        // inAnimationEnded to replay.
        onState = state;
        if (!isStateValid) {
            return;
        }
        // Until the intro animation ends, moving the shield would fight the slide-in, so the state
        // is only recorded.
        if (!inAnimationEnded) {
            return;
        }
        // Stops the bottom bounce before the shield moves to another position.
        if (mBottomJumpingTask != null) {
            mBottomJumpingTask.cancel();
            mTimer.purge();
        }
        // Values other than the three known states are recorded without any visual change.
        if (onState == RadarAnimatedView.STATE_CONNECTING) {
            moveToConnecting();
        } else if (onState == RadarAnimatedView.STATE_ON) {
            moveToConnected();
        } else if (onState == RadarAnimatedView.STATE_OFF) {
            moveToDisconnected();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saves the hostnames under the key "hosts".
        state.putStringArrayList("hosts", hosts);
    }

    /**
     * Redraws every stored hostname on a newly inflated radar; the result of addPoint is ignored
     * here.
     */
    private void updateDisplayHosts() {
        Log.i(TAG, "updateDisplaHosts: " + hosts.size());
        RadarAnimatedView radar = (RadarAnimatedView) mView
                .findViewById(R.id.radar);
        for (String host : hosts)
            radar.addPoint(host);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.radar_fragment_new, container, false);

        // Clicking the flag opens the country selection screen.
        bindCountryFlagIconAndSetOnClickListener(mView);

        ((RadarAnimatedView) mView.findViewById(R.id.radar)).setInitialState(onState);
        // Layout-dependent placement needs measured sizes, so it waits for onPreDraw.
        mView.getViewTreeObserver().addOnPreDrawListener(this);
        mView.findViewById(R.id.shield_image).setOnTouchListener(this);
        mView.findViewById(R.id.shield_image).setOnClickListener(this);
        ((RadarAnimatedView) mView.findViewById(R.id.radar)).addOnClickListener(this);

        mActivity = (MainActivity2) getActivity();
        // hosts is created in onCreate, so this check only matters if that has not run.
        if (hosts != null)
            updateDisplayHosts();

        hintShown = false;
        // Replays the last VPN status text, which onUpdateString stored even while no view
        // existed.
        onUpdateString(lastStatus, lastLocalizedResId);
        return mView;
    }

    private void bindCountryFlagIconAndSetOnClickListener(View view) {

        flagImageView = (ImageView) view.findViewById(R.id.flag_image_view);

        flagImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountriesSelectionScreen();
            }
        });
    }

    private void showCountriesSelectionScreen() {
        // Started through the activity, so the result with REQUEST_SELECT_COUNTRY goes to
        // MainActivity2 rather than to this fragment.
        getActivity().startActivityForResult(CountriesActivity.newIntent(getActivity()), MainActivity2.REQUEST_SELECT_COUNTRY);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void moveToConnecting() {
        // Returns before getActivity or resources are used while detached.
        if (!this.isAdded()) {
            return;
        }
        moveToTop();
        // The country code comes from "preferences.conf", with "DE" as the default when none is
        // stored.
        SharedPreferences prefs = getActivity().getSharedPreferences("preferences.conf", Context.MODE_PRIVATE);
        String country = prefs.getString("server_country", "DE");

        TextView sText = (TextView) mView.findViewById(R.id.protect_subtext);
        sText.setText(mActivity.getString(R.string.connecting_to_country) + " " + ServerCountry.fromCode(country).getName(getActivity()));
        // Sets onState directly as well, because the drag path calls this method without going
        // through setState.
        onState = RadarAnimatedView.STATE_CONNECTING;

        ((ImageView) mView.findViewById(R.id.shield_image))
                .setImageDrawable(mOrangeShield);
        View message = mView.findViewById(R.id.protected_message);
        message.setBackgroundColor(getResources().getColor(R.color.orange));
        ((TextView) message.findViewById(R.id.protected_text)).setText(getString(R.string.connecting));
        (((RadarAnimatedView) mView.findViewById(R.id.radar))).setState(RadarAnimatedView.STATE_CONNECTING);
    }


    private void moveToConnected() {
        if (!this.isAdded()) {
            return;
        }

        // Loads the selected server country's flag before the shield animates up.
        showConnectedCountryFlag();

        moveToTop();
        ((ImageView) mView.findViewById(R.id.shield_image))
                .setImageDrawable(mGreenShield);
        mView.findViewById(R.id.protected_message).setBackgroundColor(
                getResources().getColor(R.color.bottom_green));
        ((TextView) mView.findViewById(R.id.protected_text)).setText("");
        // Carrier and SSID are read back from the values refreshServerInfo stored, so its writes
        // keep the same data.
        SharedPreferences preferences = getActivity()
                .getSharedPreferences("com.sos.preferences.license.status", Context.MODE_PRIVATE);
        String carrierName = preferences.getString("com.sos.preferences.mobile.carrier", null);
        String wifiName = preferences.getString("com.sos.preferences.ssid", null);

        refreshServerInfo(carrierName, wifiName, null);
        ((RadarAnimatedView) mView.findViewById(R.id.radar)).setState(RadarAnimatedView.STATE_ON);

    }

    private void showConnectedCountryFlag() {
        // Builds the flag URL from the stored country code; Picasso loads it into the view
        // asynchronously.
        String countryCode = appPreferences.getServerCountry().getCode();
        String flagUrl = CountryFlagUtil.getUrlFor(countryCode);
        picasso.load(flagUrl).into(flagImageView);
    }

    private void resetCountryFlag() {
        flagImageView.setImageResource(R.drawable.ic_country);
    }

    /**
     * Moves the phone down
     */
    private void moveToDisconnected() {
        Log.e(TAG, "moveToDisconnected");

        if (!this.isAdded()) {
            return;
        }
        // Puts the generic country icon back in place of the connected flag.
        resetCountryFlag();

        mView.findViewById(R.id.protected_message).setBackgroundColor(
                getResources().getColor(R.color.bottom_red));

        TextView messageTextView = (TextView) mView.findViewById(R.id.protect_subtext);
        // The subtext is rewritten only when a non-empty IP was stored earlier.
        if (deviceIp != null && !deviceIp.isEmpty()) {
            messageTextView.setText(mActivity.getString(R.string.wifi_not_connected_subtext, deviceIp));
        }
        moveToBottom();
        ((ImageView) mView.findViewById(R.id.shield_image))
                .setImageDrawable(mRedShield);
        ((RadarAnimatedView) mView.findViewById(R.id.radar)).setState(RadarAnimatedView.STATE_OFF);
    }

    @Override
    public boolean onPreDraw() {
        // Runs before the first draw, when sizes are known; the listener is removed below so this
        // runs once.
        mShieldView = mView.findViewById(R.id.shield_image_container);
        View phone = mView.findViewById(R.id.phone);
        // The phone is scaled to a fifth of the fragment width, and the integer division truncates
        // first; a width of 1080 gives 216, and a phone 432 wide gets scale 0.5.
        float scale = ((float) (mView.getWidth() / 5)) / phone.getWidth();
        phone.setScaleX(scale);
        phone.setScaleY(scale);

        View warningSign = mView.findViewById(R.id.warning);
        warningSign.setScaleX(scale);
        warningSign.setScaleY(scale);

        View phoneContainer = mView.findViewById(R.id.phone_container);
        // The phone container sits 1.5 of its heights above the bottom; with height 1920 and a
        // container 200 high, Y is 1620.
        phoneContainer.setY(mView.getHeight() - 1.5f
                * phoneContainer.getHeight());

        mView.findViewById(R.id.protect_subtext).setVisibility(View.INVISIBLE);

        // Must follow the positioning above, because the start offsets are taken from the current
        // Y values.
        computeAnimations();

        inAnimationEnded = false;
        // Removing the listener stops later frames from rerunning the intro; returning true lets
        // this frame draw.
        mView.getViewTreeObserver().removeOnPreDrawListener(this);

        // All three animators start together with the same duration, so the first one's end marks
        // the end of the intro.
        pendingAnimations.get(0).addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                inAnimationEnded();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });

        for (ObjectAnimator animator : pendingAnimations) {
            animator.start();
        }

        return true;
    }

    private void inAnimationEnded() {
        // Replays the state recorded while the intro ran, now that setState will apply it.
        inAnimationEnded = true;
        setState(onState, true);
    }

    private void computeAnimations() {
        View phoneContainer = mView.findViewById(R.id.phone_container);
        View shieldView = mView.findViewById(R.id.shield_image_container);
        View message = mView.findViewById(R.id.protected_message);

        float phoneYPosition = phoneContainer.getY();
        // dy is the distance from the phone container's top to the bottom of the view; with height
        // 1920 and Y 1620 it is 300.
        float dy = mView.getHeight() - phoneYPosition;

        pendingAnimations = new LinkedList<ObjectAnimator>();

        // Each view starts dy lower and slides back to where it was laid out.
        pendingAnimations.add(getInAnimation(phoneContainer, dy));
        pendingAnimations.add(getInAnimation(message, dy));
        pendingAnimations.add(getInAnimation(shieldView, dy));

    }

    private ObjectAnimator getInAnimation(View view, float dy) {
        // Clears any old view animation so the property animator alone controls Y.
        view.clearAnimation();
        ObjectAnimator phoneAnimator = ObjectAnimator.ofFloat(view, "Y",
                view.getY() + dy, view.getY());

        phoneAnimator.setDuration(IN_ANIMATION_DURATION);
        return phoneAnimator;
    }

    /**
     * Does a discovery on the local subnet for other devices
     */
    private void startDiscovering() {
        // Cancels any running discovery before a new one starts.
        stopDiscovering();
        hostsToAdd = new LinkedList<HostBean>();

        network_ip = NetInfo.getUnsignedLongFromIp(net.ip);
        // With cidr 24 the shift is 8, so start has the low 8 bits cleared and end has them set, a
        // range of 256 addresses.
        int shift = (32 - net.cidr);
        network_start = (network_ip >> shift) << shift;
        network_end = network_start | ((1 << shift) - 1);
        Log.d(TAG, "Discovery started ip: " + net.ip);

        // The task reports found hosts back through addHost and reads the network through
        // getNetInfo.
        mDiscoveryTask = new DefaultDiscovery(this);
        mDiscoveryTask.setNetwork(network_ip, network_start, network_end,
                mDhcpInfo);
        mDiscoveryTask.execute();
    }

    // Callback from running discovery
    @Override
    public void addHost(HostBean hostBean) {

        // Drops the device's own address, and drops every host while no Wi-Fi IP is known.
        if ((myIpAddress == null) || (myIpAddress.equals(hostBean.ipAddress))) {
            return;
        }

        RadarAnimatedView radar = (RadarAnimatedView) mView.findViewById(R.id.radar);
        // The hostname is stored even when the radar refuses it, so updateDisplayHosts tries it
        // again on the next view.
        hosts.add(hostBean.hostname);
        // Hosts the radar refuses are queued in hostsToAdd.
        if (!radar.addPoint(hostBean.hostname)) {
            hostsToAdd.add(hostBean);
        }
    }

    @Override
    public void stopDiscovering() {
        Log.e("FRAGMENT", "stop discovering");
        // cancel(true) also asks the running task to be interrupted.
        if (mDiscoveryTask != null)
            mDiscoveryTask.cancel(true);
    }

    @Override
    public NetInfo getNetInfo() {
        return net;
    }

    public void onUpdateString(String status, Integer localizedResId) {
        // Saved before the isAdded check so onCreateView can replay the text later.
        lastStatus = status;
        lastLocalizedResId = localizedResId;

        if (!this.isAdded()) {
            return;
        }
        String statusText = "";
        // With a resource id, the localized text is placed before the raw status with a space
        // between them.
        if (localizedResId != null) {
            statusText = getString(lastLocalizedResId) + " " + lastStatus;
        } else {
            statusText = lastStatus;
        }

        final TextView headingTextView = (TextView) mView.findViewById(R.id.protected_text);
        // Exiting, no-process and connected texts are never shown, so they do not overwrite the
        // heading that setState and refreshServerInfo set.
        if (statusText.startsWith(getString(R.string.state_exiting))) {
            return;
        }
        if (statusText.startsWith(getString(R.string.state_noprocess))) {
            return;
        }
        if (statusText.startsWith(getString(R.string.state_connected))) {
            return;
        }
        if (statusText.equals("")) {
            return;
        }
        Log.e("STATE_STRING", statusText);
        final String shownText = statusText;
        // post runs setText on the view's UI thread, so callers on other threads can use this
        // method.
        headingTextView.post(new Runnable() {

            @Override
            public void run() {
                headingTextView.setText(shownText);
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.e("RadarFragment", "onTouch");
        boolean continueDrag = false;
        int eventAction = event.getAction();

        View shieldContainerView = mView
                .findViewById(R.id.shield_image_container);
        View radarView = mView.findViewById(R.id.radar);
        // Top limit of the shield: 40% of its height above the radar middle. With radar Y 100,
        // height 800 and shield height 200 it is 420; maxPointY below is 780.
        float minPointY = radarView.getY() + radarView.getHeight() / 2
                - (shieldContainerView.getHeight() * 0.4f);
        float maxPointY = radarView.getY() + radarView.getHeight()
                - (shieldContainerView.getHeight() * 0.6f);
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // A new touch hides the hint and cancels a fade-in that is still waiting.
                if (hintToastView != null && hintToastView.isShown()) {
                    if (showHintTimer != null) {
                        showHintTimer.cancel();
                    }
                    fadeOut(hintToastView);
                }
                isDragging = true;
                // Stops the bounce so it does not move the shield under the finger.
                if (mBottomJumpingTask != null) {
                    Log.e("RadarFragment", "onTouch: cancel junping task");
                    if (mBottomJumpingAnimation != null) {
                        mBottomJumpingAnimation.cancel();
                    }
                    shieldContainerView.clearAnimation();

                    mBottomJumpingTask.cancel();
                    mTimer.purge();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    shieldContainerView.clearAnimation();
                    // getRawY is in screen coordinates, so the status bar and action bar heights
                    // are subtracted, and the shield is centred on the finger and clamped.
                    float newPointY = event.getRawY() - shieldContainerView.getHeight() / 2 - getTopOffset();
                    if (newPointY > maxPointY)
                        newPointY = maxPointY;
                    if (newPointY < minPointY)
                        newPointY = minPointY;
                    shieldContainerView.setY(newPointY);
                    ((RadarAnimatedView) radarView).setDomePosition(newPointY + shieldContainerView.getHeight() / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                // The release threshold is three quarters down the radar; with Y 100 and height
                // 800 it is 700.
                int intersectPointY = ((int) radarView.getY()) + radarView.getHeight() - radarView.getHeight() / 4;
                // A release below the threshold means disconnect; a release above it means
                // connect.
                if ((event.getRawY() - getTopOffset()) > intersectPointY) {

                    // Disconnect unless already disconnected
                    if (onState != RadarAnimatedView.STATE_OFF) {
                        SharedPreferences preferences = getActivity()
                                .getSharedPreferences("com.sos.preferences.license.status", Context.MODE_PRIVATE);
                        String carrierName = preferences.getString(
                                "com.sos.preferences.mobile.carrier", null);
                        String wifiName = preferences.getString(
                                "com.sos.preferences.ssid", null);

                        // setState(STATE_OFF) runs before refreshServerInfo so the disconnected heading is
                        // chosen. The activity is told afterwards.
                        setState(RadarAnimatedView.STATE_OFF, true);
                        refreshServerInfo(carrierName, wifiName, null);
                        mActivity.postEvent(MainActivity2.Events.CANCEL_PREPARE_CONNECTION);
                        mActivity.onClickedDisconnect();
                    } else {
                        // Already off, so the shield only animates back to the bottom.
                        moveToBottom();
                    }
                } else {
                    if (onState == RadarAnimatedView.STATE_OFF) {
                        // The license status decides whether a connection may start; if it may
                        // not, the shield returns to the bottom.
                        if (VpnConnectionValidator.isAllowToConnect(mActivity.mLicenseStatus)) {
                            moveToConnecting();
                            mActivity.onClickedConnect(null);
                        } else {
                            moveToBottom();
                            mActivity.onNotAllowedToConnect();
                        }
                    } else {
                        // Already on or connecting, so the shield only snaps back to the top.
                        moveToTop();
                    }
                }
                break;
        }

        // Returns false only when the shield sits exactly at maxPointY; the view's own touch
        // handling, including its click listener, then processes the event as well.
        if (shieldContainerView.getY() != maxPointY)
            continueDrag = true;
        return continueDrag;
    }

    public void moveToTop() {
        if (!this.isAdded()) {
            return;
        }
        // Moving up hides the hint and cancels a fade-in that has not run yet.
        if (hintToastView != null && hintToastView.isShown()) {
            if (showHintTimer != null) {
                showHintTimer.cancel();
            }
            fadeOut(hintToastView);
        }
        View shieldContainerView = mView
                .findViewById(R.id.shield_image_container);

        RadarAnimatedView radarView = (RadarAnimatedView) mView.findViewById(R.id.radar);
        // Same top limit as in onTouch, so the drag and the animation stop at the same place.
        float minPointY = radarView.getY() + radarView.getHeight() / 2
                - (shieldContainerView.getHeight() * 0.4f);
        ObjectAnimator animatorShield = ObjectAnimator.ofFloat(
                shieldContainerView, "Y", shieldContainerView.getY(),
                minPointY);
        animatorShield.setDuration(ANIMATION_DURATION);
        animatorShield.start();

        // Animates the radar's DomePosition from the shield's current centre to its centre at the
        // top.
        ObjectAnimator animatorRadar = ObjectAnimator.ofFloat(radarView,
                "DomePosition", shieldContainerView.getY()
                        + shieldContainerView.getHeight() / 2, minPointY
                + shieldContainerView.getHeight() / 2);
        animatorRadar.setDuration(ANIMATION_DURATION);
        animatorRadar.start();

        ImageView warningSign = (ImageView) mView.findViewById(R.id.warning);
        View phoneContainer = mView.findViewById(R.id.phone_container);
        // The phone is placed just above the radar bottom, allowing for half the warning sign and
        // 30 extra pixels.
        float phoneY = radarView.getHeight()
                + radarView.getY()
                - phoneContainer.getHeight() / 2
                - warningSign.getHeight() / 2 - 30;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        // Phone is only moved on low, medium and high density screens
        if (dpi == DisplayMetrics.DENSITY_LOW || dpi == DisplayMetrics.DENSITY_MEDIUM || dpi == DisplayMetrics.DENSITY_HIGH) {
            ObjectAnimator animatorPhone = ObjectAnimator.ofFloat(phoneContainer,
                    "Y", phoneContainer.getY(), phoneY);
            animatorPhone.setDuration(ANIMATION_DURATION);
            animatorPhone.start();
        }
        // The warning sign is hidden while the shield is up and shown again by moveToBottom.
        hideWarning();
    }

    private void hideWarning() {
        View warningSign = mView.findViewById(R.id.warning);
        warningSign.setVisibility(View.GONE);
    }

    private void showWarning() {
        View warningSign = mView.findViewById(R.id.warning);
        warningSign.setVisibility(View.VISIBLE);
    }

    public void logViewInfo(View view, String tag) {
        Log.e("RadarFragment",
                tag + "    X: " + view.getX() + " Y: " + view.getY() + " W: "
                        + view.getWidth() + " H: " + view.getHeight());
    }

    public void fadeIn(View view) {
        // Fades from the current alpha to 1; the view is made visible at once so the fade can be
        // seen.
        ObjectAnimator hintFadeInAnimation = ObjectAnimator.ofFloat(view, "Alpha", view.getAlpha(), 1);
        hintFadeInAnimation.setDuration(ANIMATION_DURATION);
        hintFadeInAnimation.start();
        view.setVisibility(View.VISIBLE);
    }

    public void fadeOut(final View v) {
        ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(v, "Alpha", v.getAlpha(), 0);
        fadeOutAnimation.setDuration(ANIMATION_DURATION);

        fadeOutAnimation.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE at the end makes isShown false, which lets moveToBottom show the hint
                // again.
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        fadeOutAnimation.start();

    }

    public void moveToBottom() {
        Log.e("RadarFragment", "moveToBottom");
        if (!this.isAdded()) {
            return;
        }

        View shieldContainerView = mView
                .findViewById(R.id.shield_image_container);

        RadarAnimatedView radarView = (RadarAnimatedView) mView.findViewById(R.id.radar);
        float maxPointY = radarView.getY() + radarView.getHeight()
                - (shieldContainerView.getHeight() * 0.6f);
        // This animation also sets up the repeating bounce once it ends.
        animateShieldBottom(shieldContainerView, maxPointY);

        ObjectAnimator animatorRadar = ObjectAnimator.ofFloat(radarView,
                "DomePosition", shieldContainerView.getY()
                        + shieldContainerView.getHeight() / 2, maxPointY
                + shieldContainerView.getHeight() / 2);
        animatorRadar.setDuration(ANIMATION_DURATION);
        animatorRadar.start();

        // A hint that is already showing is not scheduled again.
        if (hintToastView == null || !hintToastView.isShown()) {
            final View hintView = getHintToastMessage();
            // The hint is placed just above the shield's bottom position and centred horizontally.
            hintView.setY(maxPointY - hintView.getHeight());
            hintView.setX(mView.getWidth() / 2 - hintView.getWidth() / 2);
            showHintTimer = new Timer();
            showHintTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The timer fires on its own thread, so it checks for a detached fragment and
                    // then switches to the UI thread.
                    if (!isAdded()) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            fadeIn(hintView);
                        }
                    });
                }
            }, HINT_FADE_DELAY);
            // Visible with alpha 0, so it does not show until fadeIn raises the alpha.
            hintView.setVisibility(View.VISIBLE);
            hintView.setAlpha(0);
            hintShown = true;
        }

        View phoneContainer = mView.findViewById(R.id.phone_container);
        // Returns the phone to the position set by onPreDraw.
        float phoneY = mView.getHeight() - 1.5f * phoneContainer.getHeight();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        // Phone is only moved on low, medium and high density screens
        if (dpi == DisplayMetrics.DENSITY_LOW || dpi == DisplayMetrics.DENSITY_MEDIUM || dpi == DisplayMetrics.DENSITY_HIGH) {
            ObjectAnimator animatorPhone = ObjectAnimator.ofFloat(phoneContainer,
                    "Y", phoneContainer.getY(), phoneY);
            animatorPhone.setDuration(ANIMATION_DURATION);
            animatorPhone.start();
        }
        showWarning();
    }

    private void animateShieldTop(View shieldView, final float maxPointY) {
        ObjectAnimator animationShield = ObjectAnimator.ofFloat(shieldView,
                "Y", shieldView.getY(), maxPointY);
        animationShield.setDuration(ANIMATION_DURATION);
    }

    private void animateShieldBottom(final View shieldView, final float maxPointY) {
        ObjectAnimator animationShield = ObjectAnimator.ofFloat(shieldView,
                "Y", shieldView.getY(), maxPointY);
        animationShield.setDuration(ANIMATION_DURATION);

        animationShield.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Replaces any earlier bounce task so only one repeats at a time.
                if (mBottomJumpingTask != null) {
                    mBottomJumpingTask.cancel();
                    mTimer.purge();
                }
                mBottomJumpingTask = new TimerTask() {

                    @Override
                    public void run() {
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Each bounce rises 30 px, drops back, rises 15 px and drops back
                                // over 800 ms, using key frames from the current Y.
                                mBottomJumpingAnimation = ObjectAnimator.ofFloat(shieldView,
                                        "Y", shieldView.getY(),
                                        shieldView.getY() - 30, shieldView.getY(),
                                        shieldView.getY() - 15, shieldView.getY());
                                mBottomJumpingAnimation.setDuration(800);
                                mBottomJumpingAnimation.start();
                            }
                        });
                    }
                };
                // The first bounce comes 1000 ms after landing, then one every 3000 ms until the
                // task is cancelled.
                mTimer.scheduleAtFixedRate(mBottomJumpingTask, 1000, 3000);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animationShield.start();
    }

    /**
     * Gets the top offset for the labels and button
     *
     * @return offset in pixels
     */
    public int getTopOffset() {

        int offset = 0;
        // Looks up the system status bar height; if the dimension is not found the offset stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            offset = getResources().getDimensionPixelSize(resourceId);
        }

        // Adds the action bar height, giving the screen Y where this fragment's content begins.
        return offset + getActivity().getActionBar().getHeight();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A radar click connects when off and disconnects when on; while connecting it does
        // nothing.
        if (id == R.id.radar) {
            if (onState == RadarAnimatedView.STATE_OFF) {
                // Connecting needs the same license check as the drag gesture.
                if (VpnConnectionValidator.isAllowToConnect(mActivity.mLicenseStatus)) {
                    mActivity.onClickedConnect(view);
                    setState(RadarAnimatedView.STATE_CONNECTING, true);
                } else {
                    mActivity.onNotAllowedToConnect();
                }
            }
            // onState is re-read after the branch above. A successful connect sets it to STATE_CONNECTING, so one
            // click never connects and disconnects.
            if (onState == RadarAnimatedView.STATE_ON) {
                mActivity.onClickedDisconnect();
                setState(RadarAnimatedView.STATE_OFF, true);
                SharedPreferences preferences = getActivity().getSharedPreferences("com.sos.preferences.license.status", Context.MODE_PRIVATE);
                String carrierName = preferences.getString("com.sos.preferences.mobile.carrier", null);
                String wifiName = preferences.getString("com.sos.preferences.ssid", null);
                refreshServerInfo(carrierName, wifiName, null);

            }
        } else {
            // A click on the shield runs the bounce task at once; its run posts the animation to
            // the UI thread.
            mBottomJumpingTask.run();

        }
    }


    public void clearSecondaryText() {
        // INVISIBLE rather than GONE, so the subtext keeps its layout space.
        TextView messageTextView = (TextView) mView.findViewById(R.id.protect_subtext);
        messageTextView.setText("");
        messageTextView.setVisibility(View.INVISIBLE);
    }

    public View getHintToastMessage() {
        // Looks the hint view up again and caches it for the isShown checks.
        hintToastView = mView.findViewById(R.id.hint_message);
        return hintToastView;
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {
        // States waiting for user input are not shown.
        if (level != VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT) {
            // Status messages that start with "Clear" are dropped.
            if (logmessage.startsWith("Clear")) {
                return;
            }
            // The int id is boxed to a non-null Integer, so text from this path always gets the
            // localized prefix.
            onUpdateString(logmessage, localizedResId);

        }
    }

    @Override
    public void setProgress(int progress) {

    }


}
