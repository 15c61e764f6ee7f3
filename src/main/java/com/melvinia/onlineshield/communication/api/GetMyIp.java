/*
 * Asks one of two echo servers which public address the request came from; the reply body is that
 * address as plain text.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.MyIp;

public class GetMyIp extends BaseApi<MyIp> {
    /**
     * The %s in the host is filled with the server id by getRequestUrl, so the base prefix and
     * getPath play no part.
     */
    private static final String API_BASE_URL = System.getProperty("onlineshield.myip.url", "https://vpn%s.vendor.example/scripts/ip/index.php");
    private static final String TAG = "GetMyIp";

    public enum ServerId{
        ServerRouted("1"),
        ServerNotRouted("2");

        /**
         * The wire value placed in the URL; toString returns it, so callers pass
         * ServerRouted.toString() as the id.
         */
        String value;

        ServerId(String s) {
            value = s;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    final String serverId;

    public GetMyIp(Context context, String serverId) {
        super(context);
        this.serverId = serverId;
    }

    @Override
    public ApiResponse<MyIp> getResponse(String body) {
        Log.d(TAG, "getResponse: " +body);
        // Trimming and removing inner newlines makes " abc\n" and "abc" compare equal later.
        ApiResponse<MyIp> response = new ApiResponse<MyIp>(new MyIp(body.trim().replace("\n", "")));
        Log.d(TAG, "getResponse: " + response.toString());
        return response;
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public String getRequestUrl() {
        return Uri.parse(String.format(API_BASE_URL, serverId)).toString();
    }
}
