/*
 * Tells the datadroid request service which operation runs a request, chosen by its integer type
 * from RequestFactory. Each call builds a new operation object, so no operation state is shared
 * between requests. A type without a case here is logged and rejected with an
 * IllegalArgumentException.
 */
package com.melvinia.onlineshield.communication;

import android.util.Log;

import com.foxykeep.datadroid.service.RequestService;
import com.melvinia.onlineshield.communication.operations.ExtendLicenseOperation;
import com.melvinia.onlineshield.communication.operations.GetCertificatesOperation;
import com.melvinia.onlineshield.communication.operations.GetLicenseStatusOperation;
import com.melvinia.onlineshield.communication.operations.GetMyIpOperation;
import com.melvinia.onlineshield.communication.operations.GetServerListOperation;
import com.melvinia.onlineshield.communication.operations.GetServerOperation;
import com.melvinia.onlineshield.communication.operations.LoginOperation;
import com.melvinia.onlineshield.communication.operations.LogoutOperation;
import com.melvinia.onlineshield.communication.operations.PostClientInfoOperation;
import com.melvinia.onlineshield.communication.operations.PrepareConnectionOperation;
import com.melvinia.onlineshield.communication.operations.RegisterClientOperation;
import com.melvinia.onlineshield.communication.operations.RegisterConfirmationOperation;
import com.melvinia.onlineshield.communication.operations.RegisterUserOperation;
import com.melvinia.onlineshield.communication.operations.VerifyHideIpOperation;

/**
 * Request service that maps request types to their operations.
 */
public class CommunicationService extends RequestService {

    /**
     * Adding a request needs three matching parts: a REQUEST_TYPE constant and a builder method in
     * RequestFactory, and a case here that returns its operation. The case labels work because the
     * constants are compile-time int constants; two equal values would not compile.
     */
    @Override
    public RequestService.Operation getOperationForType(int requestType) {
        // Assigned in every branch that does not throw, so the method never returns null.
        RequestService.Operation operation;

        switch (requestType) {

            // Every type defined in RequestFactory has exactly one case, and the order of the
            // cases does not matter.
            case RequestFactory.REQUEST_TYPE_GET_CERT:
                operation = new GetCertificatesOperation();
                break;

            case RequestFactory.REQUEST_TYPE_GET_SERVER_ADDRESS:
                operation = new GetServerOperation();
                break;

            case RequestFactory.REQUEST_TYPE_GET_LICENSE_STATUS:
                operation = new GetLicenseStatusOperation();
                break;

            case RequestFactory.REQUEST_TYPE_PREPARE_CONNECTION:
                operation = new PrepareConnectionOperation();
                break;

            case RequestFactory.REQUEST_TYPE_EXTEND_LICENSE:
                operation = new ExtendLicenseOperation();
                break;

            case RequestFactory.REQUEST_TYPE_GET_MY_IP:
                operation = new GetMyIpOperation();
                break;

            case RequestFactory.REQUEST_TYPE_GET_SERVER_LIST:
                operation = new GetServerListOperation();
                break;

            case RequestFactory.REQUEST_TYPE_REGISTER_CLIENT:
                operation = new RegisterClientOperation();
                break;

            case RequestFactory.REQUEST_TYPE_LOGIN:
                operation = new LoginOperation();
                break;

            case RequestFactory.REQUEST_TYPE_LOGOUT:
                operation = new LogoutOperation();
                break;

            case RequestFactory.REQUEST_TYPE_VERIFY_HIDE_IP:
                operation = new VerifyHideIpOperation();
                break;

            case RequestFactory.REQUEST_TYPE_REGISTER_USER:
                operation = new RegisterUserOperation();
                break;

            case RequestFactory.REQUEST_TYPE_REGISTER_USER_CONFIRMATION:
                operation = new RegisterConfirmationOperation();
                break;

            case RequestFactory.REQUEST_TYPE_POST_CLIENT_INFO:
                operation = new PostClientInfoOperation();
                break;

            // Reached for any number without a case, including 1, 9 and 13, which RequestFactory
            // does not define. The exception is thrown instead of returning a null operation.
            default:
                Log.e("CommunicationService", "Unknown request type:  " + requestType);
                throw new IllegalArgumentException("Unknown request type: " + requestType);
        }
        return operation;
    }
}
