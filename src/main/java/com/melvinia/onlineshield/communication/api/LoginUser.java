/*
 * Sends a username and password to the client's login path and turns both successful and refused
 * replies into a Login. The server's JSON carries code, result and message, plus an optional
 * data.url. parseLogin reads that JSON from the response body, or, on an HTTP error other than
 * 404, from the exception message.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.Login;
import com.melvinia.onlineshield.communication.api.data.LoginData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser extends BaseApi<Login> {
    private static final String TAG = "LoginUser";

    private final String clientUuid, username, password;

    public LoginUser(Context context, String clientUuid, String username, String password) {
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
    public ApiResponse<Login> getResponse(String body) {
       Login login = parseLogin(body);
       return new ApiResponse<>(login);
    }

    @Override
    public ApiResponse<Login> getErrorResponse(ConnectionException exception) {
        // A 404 is returned with only its status code and nothing parsed.
        if (exception.getStatusCode() == 404)
            return super.getErrorResponse(exception);
        // The exception message is treated as the error body, so the server's code and message
        // reach the caller together with the status.
        Login login = parseLogin(exception.getMessage());
        ApiResponse<Login> errorResponse = new ApiResponse<>(login, exception.getStatusCode(), exception.getMessage());
        return errorResponse;
    }

    /**
     * Returns null when the text is not a JSON object; otherwise missing code, result or message
     * become empty strings and a missing "data" leaves loginData null.
     */
    private Login parseLogin(String json) {
        Login login = null;
        try {
            JSONObject root = new JSONObject(json);
            LoginData loginData = null;
            if (root.has("data")) {
                // If present, "data" must be an object; any other value throws and the whole
                // result becomes null.
                loginData = new LoginData(
                        root.getJSONObject("data").optString("url")
                );
            }
            login = new Login(
                    loginData,
                    root.optString("code"),
                    root.optString("result"),
                    root.optString("message")
            );
        } catch (JSONException e) {
        }
        return login;
    }

    @Override
    public String getPath() {
        return clientUuid + "/login/";
    }
}
