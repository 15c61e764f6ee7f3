/*
 * Represents a server country as a code and a display name, backed by one static code-to-name map
 * shared by the whole process. The map is loaded from the COUNTRIES preferences file by
 * restoreValuesFromPreferences, or replaced and persisted by setCountryValues. getCountryValues,
 * fromCode and areCountriesReady read the map, so one of those two methods must have run first.
 * Instances compare equal by code but sort by name.
 */
package com.melvinia.onlineshield.communication;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ServerCountry implements Comparable<ServerCountry> {

    private String mCode;
    private String mName;

    private ServerCountry(String mCode, String mName) {
        this.mCode = mCode;
        this.mName = mName;
    }

    /**
     * Equality and hashCode use only the code, so two countries with the same code and different
     * names are equal, while compareTo orders by name.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerCountry)) return false;
        ServerCountry serverCountry = (ServerCountry) o;
        return mCode.equals(serverCountry.getCode());
    }

    @Override
    public int hashCode() {
        return mCode.hashCode();
    }

    @Override
    public String toString() {
        return mCode + " - " + mName;
    }

    public String getName(Context context) {
        return mName;
    }

    /**
     * Null until restored or set; areCountriesReady treats both null and an empty map as not
     * ready.
     */
    private static Map<String, String> mCountryValues;

    public static void restoreValuesFromPreferences(Context context) {
        // Loads only once per process; later calls keep the in-memory map even if the preferences
        // changed. Non-string preference values are skipped.
        if (mCountryValues == null) {
            SharedPreferences sp = context.getSharedPreferences(Const.SharedPreferences.COUNTRIES, Context.MODE_PRIVATE);
            Map<String, ?> preferencesCountries = sp.getAll();
            mCountryValues = new HashMap<String, String>();
            for (String key : preferencesCountries.keySet()) {
                if (preferencesCountries.get(key) instanceof String) {
                    mCountryValues.put(key, (String)preferencesCountries.get(key));
                }
            }
        }
    }

    public static void setCountryValues(Context context, HashMap<String, String> values) {
        // The caller's map becomes the in-memory map and replaces what the preferences file held.
        // commit writes synchronously.
        mCountryValues = values;
        SharedPreferences sp = context.getSharedPreferences(Const.SharedPreferences.COUNTRIES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit().clear();
        for (String key : values.keySet()) {
            editor.putString(key, values.get(key));
        }
        editor.commit();
    }

    /**
     * Builds new objects on each call, in the iteration order of the map, which a HashMap does not
     * fix; compareTo gives name order for sorting. Throws NullPointerException if the map was
     * never set.
     */
    public static List<ServerCountry> getCountryValues() {
        List<ServerCountry> list = new LinkedList<ServerCountry>();
        for (String key : mCountryValues.keySet()) {
            list.add(new ServerCountry(key, mCountryValues.get(key)));
        }
        return list;
    }

    public String getCode() {
        return mCode;
    }

    public static boolean areCountriesReady() {
        return !(mCountryValues == null || mCountryValues.isEmpty());
    }

    /**
     * An unknown code falls back to whichever entry the map's iteration yields first. With an
     * empty map that lookup throws NoSuchElementException.
     */
    public static ServerCountry fromCode(String code) {
        ServerCountry serverCountry;
        if (mCountryValues == null) {
            throw new NullPointerException("Country values are null");
        } else if (mCountryValues.containsKey(code)) {
            serverCountry = new ServerCountry(code, mCountryValues.get(code));
        } else {
            serverCountry = getFirstAvailableServerCountry();
        }

        return serverCountry;
    }

    @Override
    public int compareTo(ServerCountry serverCountry) {
        return mName.compareTo(serverCountry.mName);
    }

    private static ServerCountry getFirstAvailableServerCountry() {
        Iterator<Map.Entry<String, String>> iterator = mCountryValues.entrySet().iterator();
        Map.Entry<String, String> firstEntry = iterator.next();
        return new ServerCountry(firstEntry.getKey(), firstEntry.getValue());

    }

}
