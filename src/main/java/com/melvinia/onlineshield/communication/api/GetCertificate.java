/*
 * Downloads the client certificate, the client key and the server certificate with three GET
 * requests under the client's own folder on a separate certificate host. run is replaced outright,
 * so its method argument and getResponse are never used. The first failed download stops the rest
 * and returns only its status code.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.Certificate;

public class GetCertificate extends BaseApi<Certificate> {
    private String clientUuid;

    public GetCertificate(Context context, String clientUuid) {
        super(context);
        this.clientUuid = clientUuid;
    }

    @Override
    public ApiResponse<Certificate> getResponse(String body) {
        throw new RuntimeException("This method should not be called");
    }

    @Override
    public String getPath() {
        // The trailing slash lets run append file names directly, e.g. client "abc" gives
        // .../clients/abc/client.crt.
        return clientUuid + "/";
    }

    @Override
    protected ApiResponse<Certificate> run(NetworkConnection.Method method) {
        try {
            String client_cert = runNetworkRequest(null, getRequestUrl() + "client.crt", NetworkConnection.Method.GET);
            String client_key = runNetworkRequest(null, getRequestUrl() + "client.key", NetworkConnection.Method.GET);
            String sos_cert = runNetworkRequest(null, getRequestUrl() + "sos.crt", NetworkConnection.Method.GET);
            Certificate certificate = new Certificate(client_cert, client_key, sos_cert);
            return new ApiResponse<>(certificate);
        } catch (ConnectionException e) {
            return new ApiResponse<>(e.getStatusCode());
        }
    }

    @Override
    String getApiBaseUrl() {
        // Read on each call; the property overrides the default certificate host while the base
        // path prefix stays the same.
        return System.getProperty("onlineshield.certs.url", "https://certs.vendor.example/");
    }
}
