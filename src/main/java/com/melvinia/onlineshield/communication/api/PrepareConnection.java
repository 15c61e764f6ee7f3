/*
 * Gathers what a connection to a server country needs by running three requests in order: the
 * certificate files, then a server address in the chosen country, then the licence status. The
 * first failure throws a PreparationException with NETWORK_ERROR, and later requests are not made.
 * On success the certificate, address and country are bundled into PreparationData.
 */
package com.melvinia.onlineshield.communication.api;

import android.content.Context;

import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.communication.api.data.ApiResponse;
import com.melvinia.onlineshield.communication.api.data.Certificate;
import com.melvinia.onlineshield.communication.api.data.LicenceStatus;
import com.melvinia.onlineshield.communication.api.data.PreparationData;
import com.melvinia.onlineshield.communication.api.data.PreparationException;
import com.melvinia.onlineshield.communication.api.data.ServerAddress;

public class PrepareConnection {
    private static final String TAG = "PREPARE_CONNECTION";

    private final String mId;

    private final Context mContext;

    private final ServerCountry mCountry;
    private final String mClientUuid;

    public PrepareConnection(Context context, String id, ServerCountry country, String clientUuid) {
        mId = id;
        mContext = context;
        mCountry  = country;
        mClientUuid = clientUuid;
    }

    /**
     * Each runGet performs its request synchronously, so this blocks for five round trips in all:
     * three certificate files, then one address and one licence lookup.
     */
    public PreparationData run() throws PreparationException {
        // retrieve user's certificate
        ApiResponse<Certificate> responseCert = new GetCertificate(mContext, mClientUuid).runGet();
        if (responseCert.failed()) {
            throw new PreparationException(PreparationData.Status.NETWORK_ERROR);
        }
        Certificate certificate = responseCert.data;

        // retrieve server address
        ApiResponse<ServerAddress> responseServerAddr = new GetServerAddress(mContext, mClientUuid, mCountry.getCode()).runGet();
        if (responseServerAddr.failed())
            throw new PreparationException(PreparationData.Status.NETWORK_ERROR);
        ServerAddress serverAddress = responseServerAddr.data;

        // get licence status
        ApiResponse<LicenceStatus> responseLicence = new GetLicenceStatus(mContext, mClientUuid).runGet();
        if (responseLicence.failed())
            throw new PreparationException(PreparationData.Status.NETWORK_ERROR);
        final LicenceStatus licenceStatus = responseLicence.data;

        return new PreparationData(certificate, serverAddress, mCountry);
    }
}
