/*
 * Static helpers that open the named private preferences file on every call, so callers hold no
 * preferences handle.
 */
package com.melvinia.onlineshield;

import android.content.Context;

/**
 * Reads and writes single strings in a named private preferences file. Writes use commit(), as
 * AppPreferences does.
 */
public class SharedPreferencesHandler {

    public static String readString(Context context, String file, String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void save(Context context, String file, String key, String value) {
        // commit() writes synchronously, so the value is stored when save returns and the calling
        // thread waits for the write.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String file, String key) {
        // Removing a key that is not there leaves the file as it was.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
