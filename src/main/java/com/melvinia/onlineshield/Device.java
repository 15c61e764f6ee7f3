/*
 * Builds a readable device name from the Build fields.
 */
package com.melvinia.onlineshield;

import android.os.Build;

public class Device {

    /**
     * The device's name as its maker and model give it, e.g. "Google Pixel 8".
     */
    public static String getName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A case-insensitive prefix check keeps the maker from appearing twice: maker "ABC" with
        // model "abc X1" gives "abc X1", and with model "X1" gives "ABC X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
