/*
 * Builds the registration request from the stored client UUID, the device ID and the device name.
 * It adds fixed product, version, source and OS values, passed in the constructor's parameter
 * order.
 */
package com.melvinia.onlineshield.communication.api.request;

import android.content.Context;

import com.melvinia.onlineshield.Device;
import com.melvinia.onlineshield.Utils;
import com.melvinia.onlineshield.preferences.AppPreferences;

public class RegisterRequestFactory {
    public static RegisterRequest getRegisterRequest(Context context) {
        AppPreferences prefs = new AppPreferences(context);
        return new RegisterRequest(
                prefs.getClientUuid(),
                Utils.getDeviceId(context),
                "sos",
                "3.3.0",
                "android_app",
                Device.getName(),
                "and"
        );
    }
}
