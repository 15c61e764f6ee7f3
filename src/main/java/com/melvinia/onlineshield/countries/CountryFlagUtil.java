/*
 * Builds a flag image URL from a base URL, taken from a system property or a default, and the
 * upper-cased country code.
 */
package com.melvinia.onlineshield.countries;

public class CountryFlagUtil {

    public static String getUrlFor(String code) {
        return System.getProperty("onlineshield.flags.url", "https://api.vpn-provider.example/") + String.format("static/api/img/flags/BMP_FLAG_%s64.png", code.toUpperCase());
    }
}
