/*
 * Asks the service for a server in a given country for this client: the country code goes as a
 * parameter to the client's servers path, and the flat JSON reply becomes a ServerAddress.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.ServerAddress;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServerAddress extends BaseApi<ServerAddress> {
        private static final String TAG = "GetServerAddress";

        public String countryIso;
        public String clientUuid;

        public GetServerAddress(Context context, String clientUuid, String countryIso) {
            super(context);

            this.clientUuid = clientUuid;
            this.countryIso = countryIso;
        }

        @Override
        public ApiResponse<ServerAddress> getResponse(String body) {
            ServerAddress serverAddress = null;
            try {
                JSONObject root = new JSONObject(body);
                // ip_v4, country_iso and country_name are required, and a missing one throws,
                // leaving the result null; name and city_name default to empty strings and the
                // coordinates to NaN.
                serverAddress = new ServerAddress(
                        root.optString("name"),
                        root.getString("ip_v4"),
                        root.getString("country_iso"),
                        root.getString("country_name"),
                        root.optString("city_name"),
                        root.optDouble("longitude"),
                        root.optDouble("latitude"));
                // Reached only when parsing succeeded, so serverAddress is not null here.
                Log.d(TAG, serverAddress.toString());
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }

            return new ApiResponse<>(serverAddress);
        }

        @Override
        public String getPath() {
            return String.format("%s/servers/", clientUuid);
        }

        @Override
        public HashMap<String, String> getParameters() {
            HashMap<String, String> parameters = super.getParameters();
            // Lower-cased with the root locale so the device language cannot change it, e.g. "DE"
            // becomes "de".
            parameters.put("country_iso", countryIso.toLowerCase(Locale.ROOT));
            return parameters;
        }
    }
