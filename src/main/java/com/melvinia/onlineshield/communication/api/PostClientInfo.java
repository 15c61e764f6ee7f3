/*
 * Posts the product version and the device's IPv4 address as JSON to the client's status path; the
 * reply body is ignored and success yields an empty ClientInfo.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.melvinia.onlineshield.Utils;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.ClientInfo;

import org.json.JSONObject;

public class PostClientInfo extends BaseApi<ClientInfo> {
    private String clientUuid;
    private String ipAddress;

    public PostClientInfo(Context context, String clientUuid) {
        super(context);

        this.clientUuid = clientUuid;
        // The address is read once here, so a network change after construction does not show up
        // in the body.
        this.ipAddress = Utils.getDeviceIpV4Address(context);
    }

    @Override
    public ApiResponse<ClientInfo> getResponse(String body) {
        return new ApiResponse<>(new ClientInfo());

    }

    @Override
    public String getJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_version", "3.3.0");
            jsonObject.put("ip_v4", ipAddress);

            return jsonObject.toString();
        } catch (Exception ignored) { }
        // The empty string makes runNetworkRequest send no text body.
        return "";
    }

    @Override
    public String getPath() {
        return clientUuid + "/status/";
    }
}
