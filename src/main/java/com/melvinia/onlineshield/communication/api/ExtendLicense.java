/*
 * Reports a store purchase so the licence can be extended: client id, sku, purchase token and
 * purchase time go as parameters. The URL is the base host plus the licence-extend prefix with no
 * further path. The reply body is not read, and any successful call yields an empty Extend.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.Extend;

import java.util.HashMap;

public class ExtendLicense extends BaseApi<Extend> {
    private final String clientUuid, sku, purchaseToken;
    private final long purchaseTime;

    public ExtendLicense(Context context, String clientUuid, String sku, String purchaseToken, long purchaseTime) {
        super(context);
        this.clientUuid = clientUuid;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    @Override
    public HashMap<String, String> getParameters() {
        HashMap<String, String> parameters = super.getParameters();
        parameters.put("client_uuid", clientUuid);
        parameters.put("sku", sku);
        parameters.put("purchase_token", purchaseToken);
        // Sent as its decimal string, e.g. 12345 becomes "12345".
        parameters.put("purchase_time", String.valueOf(purchaseTime));
        return parameters;
    }

    @Override
    public ApiResponse<Extend> getResponse(String body) {
        return new ApiResponse<>(new Extend());
    }

    @Override
    String getApiBasePattern() {
        // Replaces the client prefix, so the empty getPath leaves the URL ending at this segment.
        return "v2/license/playstore_client/extend/";
    }

    @Override
    public String getPath() {
        return "";
    }
}
