/*
 * Calls the client's logout path and reads message, result and code from the reply into a Logout.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.Logout;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutUser extends BaseApi<Logout> {
    private final String clientUuid;

    public LogoutUser(Context context, String clientUuid) {
        super(context);
        this.clientUuid = clientUuid;
    }

    @Override
    public ApiResponse<Logout> getResponse(String body) {
        Logout logout = null;
        try {
            JSONObject root = new JSONObject(body);
            // All three keys are required; if any is missing the error is logged and the response
            // carries null.
            logout = new Logout(
                    root.getString("message"),
                    root.getString("result"),
                    root.getString("code")
            );
        } catch (JSONException e) {
            Log.e("LogoutUser", "", e);
        }
        return new ApiResponse<>(logout);
    }

    @Override
    public String getPath() {
        return clientUuid + "/logout/";
    }
}
