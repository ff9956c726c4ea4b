/*
 * Gives DailyQuota its SharedPreferences calls through one lazily made instance. Each call looks
 * up the default preferences anew from AppContext, so it works only after the application's
 * onCreate has set that instance. Writes use apply, so a later read sees the value at once while
 * the disk write goes on in the background.
 */
package com.sdk.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's default SharedPreferences, for the keys DailyQuota keeps.
 */
public class PrefStore {
    private static PrefStore instance;
    public static PrefStore getInstance() {
        if (instance == null) {
            synchronized (PrefStore.class) {
                if (instance == null) {
                    instance = new PrefStore();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance());
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
