/*
 * Confirms an e-mail address for a client by sending the address and a code to its confirmation
 * path. It reads a result code from either the success body or the error body.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.RegisterConfirmationDTO;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterConfirmation extends BaseApi<RegisterConfirmationDTO> {
    private final String clientUuid, email, code;

    public RegisterConfirmation(Context context, String clientUuid, String email, String code) {
        super(context);
        this.clientUuid = clientUuid;
        this.email = email;
        this.code = code;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = super.getParameters();
        parameters.put("email", email);
        parameters.put("code", code);
        return parameters;
    }

    @Override
    public ApiResponse<RegisterConfirmationDTO> getResponse(String body) {
       RegisterConfirmationDTO confirmation = parseJson(body);
       return new ApiResponse<>(confirmation);
    }

    @Override
    public ApiResponse<RegisterConfirmationDTO> getErrorResponse(ConnectionException exception) {
        // The exception message is parsed as the error body so its code reaches the caller with
        // the status; the message field is left null.
        return new ApiResponse<>(parseJson(exception.getMessage()), exception.getStatusCode(), null);
    }

    /**
     * Needs a top-level "code" string; a reply without one, or text that is not a JSON object,
     * yields null.
     */
    private RegisterConfirmationDTO parseJson(String json) {
        RegisterConfirmationDTO confirmation = null;
        try {
            JSONObject root = new JSONObject(json);
            confirmation = new RegisterConfirmationDTO(root.getString("code"));
        } catch (JSONException e) {

        }
        return confirmation;
    }

    @Override
    public String getPath() {
        return clientUuid + "/confirmemail/";
    }
}
