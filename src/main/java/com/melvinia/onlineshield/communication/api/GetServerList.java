/*
 * Fetches the countries that have servers for a client and returns a map from upper-case country
 * code to a display name in the device language. The reply's "data" object is keyed by country
 * code. Each entry holds a "strings" object keyed by language code, from which the name is taken.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.util.Log;

import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.ServerList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServerList extends BaseApi<ServerList> {
        private static final String TAG = "GetServerList";

        private final String clientUuid, sourceId;

        public GetServerList(Context context, String clientUuid, String sourceId) {
            super(context);
            this.clientUuid = clientUuid;
            this.sourceId = sourceId;
        }

        @Override
        public HashMap<String, String> getParameters() {
            HashMap<String, String> parameters = super.getParameters();
            parameters.put("source_id", sourceId);
            return parameters;
        }

        @Override
        public ApiResponse<ServerList> getResponse(String body) {
            // Language code of the default locale, e.g. "de", matched against the keys of each
            // country's strings object.
            String lang = Locale.getDefault().getLanguage().toLowerCase();
            HashMap<String, String> serverList = new HashMap<>();

            try {
                JSONObject root = new JSONObject(body);
                JSONObject data = root.getJSONObject("data");

                Iterator<String> keys = data.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    JSONObject strings = data.getJSONObject(key).getJSONObject("strings");
                    // The device language is tried first and English second; a country with
                    // neither is left out instead of failing the list. With lang "de" and strings
                    // holding only "en", the English name is used.
                    String countryLang = lang;
                    if (!strings.has(countryLang)) {
                        countryLang = "en";
                    }

                    if (strings.has(countryLang)) {
                        String countryName = strings.getJSONObject(countryLang).getString("name");
                        // Keys are upper-cased with the root locale, so "fr" is stored as "FR",
                        // and a later key differing only in case overwrites the earlier one.
                        serverList.put(key.toUpperCase(Locale.ROOT), countryName);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "getResponse", e);
                serverList.clear(); // drop any partially parsed countries
            }

            // Even after a parse error the result is a non-null ServerList wrapping an empty map.
            ServerList serverListObject = new ServerList(serverList);
            return new ApiResponse<>(serverListObject);
        }

        @Override
        public String getPath() {
            return String.format("%s/servercountries/", clientUuid);
        }
    }
