/*
 * Builds the datadroid Request objects for the app's server calls. Each static method creates a
 * request tagged with one REQUEST_TYPE constant and puts its arguments under Const.BundleExtra
 * keys. CommunicationService switches on the same numbers to pick the operation, so a new type
 * needs a constant and a builder here and a case there. The requests are then handed to a
 * RequestManager, for example through BaseCommunicationActivity.startApiRequest.
 */
package com.melvinia.onlineshield.communication;

import com.foxykeep.datadroid.requestmanager.Request;
import com.melvinia.onlineshield.communication.api.GetMyIp;
import com.melvinia.onlineshield.communication.api.request.RegisterRequest;

/**
 * Factory for request helpers.
 */
public final class RequestFactory {

    /**
     * Type numbers must be unique because they are the switch labels in CommunicationService; 1, 9
     * and 13 have no constant.
     */
    public static final int REQUEST_TYPE_GET_CERT = 2;
    public static final int REQUEST_TYPE_GET_SERVER_ADDRESS = 3;
    public static final int REQUEST_TYPE_GET_LICENSE_STATUS = 4;
    public static final int REQUEST_TYPE_PREPARE_CONNECTION = 5;
    public static final int REQUEST_TYPE_EXTEND_LICENSE = 6;
    public static final int REQUEST_TYPE_GET_MY_IP = 7;
    public static final int REQUEST_TYPE_GET_SERVER_LIST = 8;
    public static final int REQUEST_TYPE_REGISTER_CLIENT = 10;
    public static final int REQUEST_TYPE_LOGIN = 11;
    public static final int REQUEST_TYPE_LOGOUT = 12;
    public static final int REQUEST_TYPE_VERIFY_HIDE_IP = 14;
    public static final int REQUEST_TYPE_REGISTER_USER = 15;
    public static final int REQUEST_TYPE_REGISTER_USER_CONFIRMATION = 16;
    public static final int REQUEST_TYPE_POST_CLIENT_INFO = 17;

    /**
     * countryCode is stored as given; prepareConnection stores a country's code under the same
     * SERVER_COUNTRY key.
     */
    public static Request getServerAddress(String clientUUID, String countryCode) {
        Request request = new Request(REQUEST_TYPE_GET_SERVER_ADDRESS);
        request.put(Const.BundleExtra.CLIENT_UUID, clientUUID);
        request.put(Const.BundleExtra.SERVER_COUNTRY, countryCode);
        return request;
    }

    public static Request getLicenseStatus(String clientUUID) {
        Request request = new Request(REQUEST_TYPE_GET_LICENSE_STATUS);
        request.put(Const.BundleExtra.CLIENT_UUID, clientUUID);
        return request;
    }

    /**
     * Only the country's code goes into the request, so country must not be null. This is the only
     * builder that turns on the memory cache. That cache lets BaseCommunicationActivity.onResume
     * hand a result that finished while the activity was paused to the listener through
     * callListenerWithCachedData.
     */
    public static Request prepareConnection(String requestId, ServerCountry country, String clientUUID) {
        Request request = new Request(REQUEST_TYPE_PREPARE_CONNECTION);
        request.put(Const.BundleExtra.REQUEST_ID, requestId);
        request.put(Const.BundleExtra.SERVER_COUNTRY, country.getCode());
        request.put(Const.BundleExtra.CLIENT_UUID, clientUUID);
        request.setMemoryCacheEnabled(true);

        return request;
    }

    /**
     * purchaseTime is stored as a long under PURCHASE_TIME; the other three values are strings.
     */
    public static Request extendLicense(String clientUUID, String purchaseSKU, String purchaseToken, long purchaseTime) {
        Request request = new Request(REQUEST_TYPE_EXTEND_LICENSE);
        request.put(Const.BundleExtra.CLIENT_UUID, clientUUID);
        request.put(Const.BundleExtra.PURCHASE_SKU, purchaseSKU);
        request.put(Const.BundleExtra.PURCHASE_TOKEN, purchaseToken);
        request.put(Const.BundleExtra.PURCHASE_TIME, purchaseTime);

        return request;
    }

    /**
     * serverId is stored as the text from its toString(), not as the object, so it must not be
     * null.
     */
    public static Request getMyIpAddress(GetMyIp.ServerId serverId) {
        Request request = new Request(REQUEST_TYPE_GET_MY_IP);
        request.put(Const.BundleExtra.SERVER_ID, serverId.toString());
        return request;
    }

    public static Request getServerList(String clientUUID, String sourceId) {
        Request request = new Request(REQUEST_TYPE_GET_SERVER_LIST);
        request.put(Const.BundleExtra.CLIENT_UUID, clientUUID);
        request.put(Const.BundleExtra.SOURCE_ID, sourceId);
        return request;
    }

    /**
     * The whole RegisterRequest object is stored under one key instead of as separate fields.
     */
    public static Request registerClient(RegisterRequest registerRequest) {
        Request request = new Request(REQUEST_TYPE_REGISTER_CLIENT);
        request.put(Const.BundleExtra.REGISTER_CLIENT, registerRequest);
        return request;
    }

    public static Request postClientInfo(String clientUUID) {
        Request request = new Request(REQUEST_TYPE_POST_CLIENT_INFO);
        request.put(Const.BundleExtra.CLIENT_UUID, clientUUID);
        return request;
    }

    public static Request login(String clientUUID, String username, String password) {
        Request request = new Request(REQUEST_TYPE_LOGIN);
        request.put(Const.BundleExtra.CLIENT_UUID, clientUUID);
        request.put(Const.BundleExtra.USERNAME, username);
        request.put(Const.BundleExtra.PASSWORD, password);
        return request;
    }

    public static Request logout(String clientUUID) {
        Request request = new Request(REQUEST_TYPE_LOGOUT);
        request.put(Const.BundleExtra.CLIENT_UUID, clientUUID);
        return request;
    }

    /**
     * Carries no parameters; the request type alone selects the operation.
     */
    public static Request verifyHideIp() {
        Request request = new Request(REQUEST_TYPE_VERIFY_HIDE_IP);
        return request;
    }

    /**
     * The e-mail address is stored under the USERNAME key, the same key login uses, while
     * confirmUserEmail puts it under EMAIL.
     */
    public static Request registerUser(String clientUUID, String email, String password) {
        Request request = new Request(REQUEST_TYPE_REGISTER_USER);
        request.put(Const.BundleExtra.CLIENT_UUID, clientUUID);
        request.put(Const.BundleExtra.USERNAME, email);
        request.put(Const.BundleExtra.PASSWORD, password);
        return request;
    }

    public static Request confirmUserEmail(String clientUUID, String email, String code) {
        Request request = new Request(REQUEST_TYPE_REGISTER_USER_CONFIRMATION);
        request.put(Const.BundleExtra.CLIENT_UUID, clientUUID);
        request.put(Const.BundleExtra.EMAIL, email);
        request.put(Const.BundleExtra.REGISTER_CONFIRMATION_CODE, code);
        return request;
    }
}
