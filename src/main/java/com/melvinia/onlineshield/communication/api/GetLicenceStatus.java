/*
 * Fetches a client's licence state from its status path and maps the "data" object of the reply
 * into a LicenceStatus covering the validity period, the access flags, the licence type and the
 * traffic.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.LicenceType;
import com.melvinia.onlineshield.communication.api.data.Traffic;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLicenceStatus extends BaseApi<LicenceStatus> {
    private final String clientUuid;

    public GetLicenceStatus(Context context, String clientUuid) {
        super(context);
        this.clientUuid = clientUuid;
    }

    @Override
    public ApiResponse<LicenceStatus> getResponse(String body) {
        LicenceStatus licenceStatus = null;
        try {
            JSONObject root = new JSONObject(body);
            // A missing or non-object "data" throws JSONException, which is logged and leaves the
            // response carrying null.
            JSONObject data = root.getJSONObject("data");
            // The opt getters yield 0 or false for absent keys, so a sparse "data" gives a status
            // with those defaults rather than an error; only the user-auth flag names its default
            // explicitly.
            licenceStatus = new LicenceStatus(
                    data.optLong("start"),
                    data.optLong("end"),
                    data.optBoolean("active"),
                    data.optBoolean("allow_connect"),
                    data.optBoolean("allow_use"),
                    data.optBoolean("is_expired"),
                    LicenceType.fromStatus(data.optInt("license_type")),
                    Traffic.fromJson(data.optJSONObject("traffic")),
                    data.optBoolean("is_user_auth_required", false)
            );
        } catch (JSONException e) {
            Log.e("ApiCall", "", e);
        }
        return new ApiResponse<>(licenceStatus);
    }

    @Override
    public String getPath() {
        return clientUuid + "/status/";
    }
}
