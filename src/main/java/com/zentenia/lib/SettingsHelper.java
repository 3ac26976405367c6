/*
 * Reads and writes string settings in the app's default SharedPreferences.
 */
package com.zentenia.lib;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingsHelper {
    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /** A null value removes the key. */
    public static void setString(Context context, String key, String value) {
        // commit writes synchronously, so a getString right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
