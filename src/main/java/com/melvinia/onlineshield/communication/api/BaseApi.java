/*
 * Base for one-shot HTTP calls to the service: a subclass supplies the path and a parser, and may
 * add parameters, a JSON body, or a different base URL or path prefix. runGet or runPost builds
 * the URL from base URL, prefix and path, and sends it through DataDroid's NetworkConnection. It
 * then hands the reply body to getResponse, or a ConnectionException to getErrorResponse, so a
 * connection failure reaches the caller as an ApiResponse rather than as an exception.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;

import java.util.HashMap;

public abstract class BaseApi <T extends Parcelable> {
    /**
     * Read once at class load; the system property overrides the default host for every subclass
     * that does not replace getApiBaseUrl.
     */
    private static final String API_BASE_URL = System.getProperty("onlineshield.api.url", "https://api.vendor.example/");
    private static final String API_BASE_PATTERN = "v2/products/sos/clients/";

    private Context mContext;

    public BaseApi(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public HashMap<String, String> getParameters() {
        return new HashMap<>();
    }

    public abstract ApiResponse<T> getResponse(String body);

    public ApiResponse<T> getErrorResponse(ConnectionException exception) {
        // Only the status code survives here; subclasses that need the server's error payload
        // override this.
        return new ApiResponse<T>(exception.getStatusCode());
    }

    public String getRequestUrl() {
        // appendEncodedPath adds no extra slash after a trailing one, so path "abc/status/" gives
        // a URL ending in v2/products/sos/clients/abc/status/, and an empty path leaves the prefix
        // as it is.
        Uri.Builder builder = Uri.parse(getApiBaseUrl()).buildUpon();
        builder.appendEncodedPath(getApiBasePattern());
        builder.appendEncodedPath(getPath());
        return builder.build().toString();
    }

    protected ApiResponse<T> run(NetworkConnection.Method method) {
        try {
            return getResponse(runNetworkRequest(getJson(), getRequestUrl(), method));
        } catch (ConnectionException e) {
            return getErrorResponse(e);
        }
    }

    public ApiResponse<T> runGet() {
        return run(NetworkConnection.Method.GET);
    }
    public ApiResponse<T> runPost() {
        return run(NetworkConnection.Method.POST);
    }

    protected String runNetworkRequest(String json, String url, NetworkConnection.Method method) throws ConnectionException {
        NetworkConnection connection = new NetworkConnection(getContext(), url);
        connection.setMethod(method);
        // getParameters builds a fresh map on each call, so the check and the set each build their
        // own; an empty map sets no parameters.
        if (!getParameters().isEmpty())
            connection.setParameters(getParameters());
        // A null or empty JSON string sends no text body.
        if (!TextUtils.isEmpty(json))
            connection.setPostText(json);
        connection.setSslValidationEnabled(true);

        return connection.execute().body;
    }

    String getApiBaseUrl() {
        return API_BASE_URL;
    }

    String getApiBasePattern() {
        return API_BASE_PATTERN;
    }

    public String getJson() {
        return "";
    }

    public abstract String getPath();
}
