/*
 * Signs up a username and password for a client at its signup path; both successful and error
 * replies are parsed into a RegisterUserDTO of result, code and message.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.RegisterUserDTO;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUser extends BaseApi<RegisterUserDTO> {
    private final String clientUuid, username, password;

    public RegisterUser(Context context, String clientUuid, String username, String password) {
        super(context);
        this.clientUuid = clientUuid;
        this.username = username;
        this.password = password;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = super.getParameters();
        parameters.put("username", username);
        parameters.put("password", password);
        return parameters;
    }

    @Override
    public ApiResponse<RegisterUserDTO> getResponse(String body) {
        return new ApiResponse<>(parseJson(body));
    }

    @Override
    public ApiResponse<RegisterUserDTO> getErrorResponse(ConnectionException exception) {
        // Error bodies arrive as the exception message, so a refused signup still reports the
        // server's result and code along with the status, while the response message stays null.
        return new ApiResponse<>(parseJson(exception.getMessage()), exception.getStatusCode(), null);
    }

    @Override
    public String getPath() {
        return clientUuid + "/signup/";
    }

    private RegisterUserDTO parseJson(String json) {
        RegisterUserDTO user = null;
        try {
            JSONObject root = new JSONObject(json);
            // All three keys are required; if one is missing parseJson returns null and the caller
            // gets a response with null data.
            user = new RegisterUserDTO(
                root.getString("result"),
                root.getString("code"),
                root.getString("message")
            );
        } catch (JSONException e) {

        }
        return user;
    }
}
