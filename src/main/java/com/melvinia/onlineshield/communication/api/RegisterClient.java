/*
 * Registers a device by posting a JSON body built by RegisterRequest to the client collection
 * root. It reads the stored registration back into RegisterData, including the certificate and the
 * password fields.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.RegisterData;
import com.melvinia.onlineshield.communication.api.request.RegisterRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterClient extends BaseApi<RegisterData> {
    /**
     * The body to post, either built from individual fields by the first constructor or supplied
     * ready-made by the second.
     */
    RegisterRequest request;

    public RegisterClient(Context context, String clientUuid, String deviceId, String productId,
                          String productVersion, String sourceId, String name, String os) {
        super(context);
        request = new RegisterRequest(
                clientUuid,
                deviceId,
                productId,
                productVersion,
                sourceId,
                name,
                os
        );
    }

    public RegisterClient(Context context, RegisterRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public String getJson() {
        return request.getJson();
    }

    @Override
    public ApiResponse<RegisterData> getResponse(String body) {
        Log.d("ApiCall", "getResponse");

        RegisterData registerData = null;
        try {
            JSONObject root = new JSONObject(body);

            // All twelve fields are required and id must be an integer; any missing or mistyped
            // field leaves registerData null without logging, so the caller gets a response with
            // null data.
            registerData = new RegisterData(
                root.getInt("id"),
                    root.getString("created_at"),
                    root.getString("client_uuid"),
                    root.getString("device_id"),
                    root.getString("certificate"),
                    root.getString("product_id"),
                    root.getString("product_version"),
                    root.getString("os"),
                    root.getString("source_id"),
                    root.getString("ip_v4"),
                    root.getString("name"),
                    root.getString("radius_password")
            );
        } catch (JSONException e) { }

        return new ApiResponse<>(registerData);
    }

    @Override
    public String getPath() { return ""; }
}
