/*
 * Receives results of API requests run through the request manager and routes each to a handler by
 * request type; handlers read the result bundle, store values in the activity's preferences,
 * refresh the radar fragment or call back into MainActivity2. It also keeps the current network
 * description, either a Wi-Fi SSID or a mobile carrier, and the device IP, which each radar
 * refresh here combines. License renewal spans two requests: a status result can start an extend
 * request, whose success starts a new status request. Preparation failures reach the activity from
 * both the result handler and the error callbacks.
 */
package com.melvinia.onlineshield.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.LicenceType;
import com.melvinia.onlineshield.communication.api.data.Logout;
import com.melvinia.onlineshield.communication.api.data.PreparationData;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.data.ServerAddress;
import com.melvinia.onlineshield.validators.VpnConnectionValidator;

import de.blinkt.openvpn.core.OpenVPNManagement;

import java.util.HashMap;

public class ApiData implements RequestManager.RequestListener {
    private final static String TAG = ApiData.class.getSimpleName();
    private final MainActivity2 mActivity;
    /**
     * Set by unregisterActivity; while true, onRequestFinished drops results, but the three error
     * callbacks still post preparation failures.
     */
    private boolean ignoreEvents;
    private String mWifiSSID;
    private String mMobileCarrier;
    /**
     * Last IP from a my-IP result; it is shown with the network name in each refresh, including
     * refreshes after a server address result.
     */
    private String mMyIp;

    private PreparationData mPrepData;

    /**
     * Used to stop the VPN when a license status forbids the connection; it is cleared after
     * stopping, so the stop happens only once until it is set again.
     */
    private OpenVPNManagement openVPNManagement;

    public ApiData(MainActivity2 activity) {
        mActivity = activity;
        mMyIp = null;
        mWifiSSID = null;
        mMobileCarrier = null;
    }

    public void unregisterActivity() {
        ignoreEvents = true;
    }

    public void registerActivity() {
        ignoreEvents = false;
    }

    public void setOpenVPNManagement(OpenVPNManagement openVPNManagement) {
        Log.d(TAG, "setOpenVPNManagement: " + openVPNManagement);
        this.openVPNManagement = openVPNManagement;
    }

    @Override
    public void onRequestFinished(Request request, Bundle data) {
        // The check comes before dispatch, so results that arrive while unregistered are lost, not
        // queued.
        if (ignoreEvents) return;
        // request type codes as assigned by RequestFactory
        switch(request.getRequestType()) {
            case 4:
                handleGetLicenseStatusResponse(data);
                break;
            case 5:
                handlePrepareConnectionResponse(data);
                break;
            case 7:
                handleGetMyIpResponse(data);
                break;
            case 3:
                handleGetServerAddressResponse(data);
                break;
            case 8:
                handleGetServerListResponse(data);
                break;
            case 6:
                handleExtendLicenseResponse(data);
                break;
            case 10:
                handleRegisterClient(data);
                break;
            case 12:
                handleLogout(data);
                break;
            case 14:
                handleVerifyHideIp(data);
                break;
        }
    }

    private void handleLogout(Bundle data) {
        Logout logout = data.getParcelable("com.sos.logout");
        int httpCode = data.getInt("com.sos.http.code");
        // Success needs both HTTP 200 and the parsed logout's success flag; any other code, or a
        // false flag, reports failure.
        if (httpCode ==  200 && logout.isSuccess()) {
            mActivity.onLogoutSuccess(logout);
        } else {
            mActivity.onLogoutFailed();
        }
    }

    private void handleVerifyHideIp(Bundle data) {
        boolean hidden = data.getBoolean("com.sos.verify.hide.ip", false);
        mActivity.onVerifyHideIp(hidden);
    }

    private void handleRegisterClient(Bundle data) {
        RegisterData response = data.getParcelable("com.sos.register.client.response");
        // A missing response is ignored with no callback. Each field is stored only when
        // non-empty, so empty fields keep the values already in preferences.
        if (response != null) {
            if (!TextUtils.isEmpty(response.getClientUuid())) {
                mActivity.mPrefs.setClientUuid(response.getClientUuid());
            }
            if (!TextUtils.isEmpty(response.getCertificate())) {
                mActivity.mPrefs.setRadiusUsername(response.getCertificate());
            }
            if (!TextUtils.isEmpty(response.getRadiusPassword())) {
                mActivity.mPrefs.setRadiusPassword(response.getRadiusPassword());
            }
            mActivity.onRegisterClient(response);
        }
    }

    private void handleGetServerListResponse(Bundle data) {
        // The server list arrives as a serialized map and is handed to
        // ServerCountry.setCountryValues, the class from which the countries screen reads its
        // list.
        HashMap<String, String> resp = (HashMap)data.getSerializable("com.sos.client.server.list");
        ServerCountry.setCountryValues(mActivity, resp);
    }

    private void handleGetMyIpResponse(Bundle data) {
        mMyIp = data.getString("com.sos.client.ip");
        mActivity.mRadarFragment.refreshServerInfo(mMobileCarrier, mWifiSSID, mMyIp);
    }

    private void handleGetServerAddressResponse(Bundle data) {
        ServerAddress serverAddress = data.getParcelable("com.sos.server.address");
        if (serverAddress == null) return;
        String serverIp = serverAddress.getIpV4();
        String serverCountry = serverAddress.getCountryName();
        // Reuses the same three-argument radar refresh, here with the server country and server IP
        // in the first two places instead of carrier and SSID.
        mActivity.mRadarFragment.refreshServerInfo(serverCountry, serverIp, mMyIp);
    }

    private void handleExtendLicenseResponse(Bundle data) {
        int httpCode = data.getInt("com.sos.http.code");
        // Integer division maps 400 to 499 onto 4, so only client errors count as failure; for
        // example 403 fails, while 200 or 500 take the success path.
        if (httpCode / 100 == 4) {
            mActivity.onExtendedLicenseFailed();
            return;
        }
        mActivity.mRadarFragment.onUpdateString(mActivity.getString(R.string.purchase_processing_success), null);
        // Requests the license status again; the status handler then finds renewedPurchase already
        // null and does not extend a second time.
        Request statusRequestBundle = RequestFactory.getLicenseStatus(mActivity.mPrefs.getClientUuid());
        mActivity.startApiRequest(statusRequestBundle);
    }
    private void handleGetLicenseResponse(Bundle data) {
        mActivity.mLicenseNumber = data.getString("com.sos.serial.number");
    }
    private void handleGetLicenseStatusResponse(Bundle data) {

        LicenceStatus status = data.getParcelable("com.sos.status.response");
        if (status == null) return;

        mActivity.onLicenseStatusUpdate(status);
        // A pending purchase on a non-trial license starts the extend request; clearing
        // renewedPurchase right after keeps later status results from sending it again.
        if ((mActivity.renewedPurchase != null) && (status.getLicenceType() != LicenceType.TRIAL)) {
            Request request = RequestFactory.extendLicense(
                    mActivity.mPrefs.getClientUuid(),
                    mActivity.renewedPurchase.getSku(),
                    mActivity.renewedPurchase.getToken(),
                    mActivity.renewedPurchase.getPurchaseTime());
            mActivity.startApiRequest(request);
            mActivity.renewedPurchase = null;
        } else {
            // Otherwise, when the VPN is up but the status no longer allows connecting, the VPN is
            // stopped, a logged-out user in an active activity is sent to login, and the radar
            // info is refreshed.
            if (VpnConnectionValidator.isConnected() && !VpnConnectionValidator.isAllowToConnect(status)) {
                if(openVPNManagement != null) {
                    Log.d(TAG, "handleGetLicenseStatusResponse: stopVPN()");
                    openVPNManagement.stopVPN();
                    openVPNManagement = null;
                }
                if (!mActivity.mPrefs.isUserLogged() && mActivity.isActive()) {
                    mActivity.startLoginActivity(true);
                }
                mActivity.requestListener().updateInformation();
            }
        }
    }

    private void handlePrepareConnectionResponse(Bundle data) {
        mPrepData = data.getParcelable("com.sos.connection.preparation.data");
        // PREPARATION_SUCCESS carries the preparation data. PREPARATION_FAILURE signals failure, and
        // the error callbacks below also post it for a preparation request, so every preparation
        // failure reaches the activity.
        if (mPrepData.getStatus() == PreparationData.Status.SUCCESS) {
            mActivity.postEvent(MainActivity2.Events.PREPARATION_SUCCESS, data);
        } else {
            mActivity.postEvent(MainActivity2.Events.PREPARATION_FAILURE);
        }
    }

    /**
     * Shows the carrier, SSID and IP held here on the radar.
     */
    public void updateInformation(){
        mActivity.mRadarFragment.refreshServerInfo(mMobileCarrier, mWifiSSID, mMyIp);
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        Log.d(TAG, "onRequestConnectionError(): ");
        // Only preparation requests react to errors; other request types are just logged.
        if  (request.getRequestType() == RequestFactory.REQUEST_TYPE_PREPARE_CONNECTION) {
            mActivity.postEvent(MainActivity2.Events.PREPARATION_FAILURE);
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        Log.d(TAG, "onRequestDataError(): ");
        if (request.getRequestType() == RequestFactory.REQUEST_TYPE_PREPARE_CONNECTION) {
            mActivity.postEvent(MainActivity2.Events.PREPARATION_FAILURE);
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        Log.d(TAG, "onRequestCustomError(): ");
        if (request.getRequestType() == RequestFactory.REQUEST_TYPE_PREPARE_CONNECTION) {
            mActivity.postEvent(MainActivity2.Events.PREPARATION_FAILURE);
        }
    }

    /**
     * Wi-Fi and mobile names exclude each other: each setter clears the other one before
     * refreshing the radar.
     */
    public void setWifiName(String wifiName) {
        mWifiSSID = wifiName;
        mMobileCarrier = null;
        updateInformation();
    }

    public void setMobileCarrierName(String mobileCarrierName) {
        mMobileCarrier = mobileCarrierName;
        mWifiSSID = null;
        updateInformation();
    }
}
