package com.atlassian.jconnect.droid.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the install and device ids of the Jira Mobile Connect library core, which no
 * registry serves. The uuid is made once per install and kept in shared preferences; the udid is
 * the device's ANDROID_ID, or the uuid where the device has none.
 */
public class UniqueId {

    private static final String PREFERENCES = "com.atlassian.jconnect.droid.uniqueId";
    private static final String UUID_KEY = "uuid";

    private final Context context;

    public UniqueId(Context context) {
        this.context = context;
    }

    public String getUuid() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString(UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(UUID_KEY, uuid).apply();
        }
        return uuid;
    }

    public String getUdid() {
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return udid != null ? udid : getUuid();
    }
}
