package com.norrovio.model;

import android.content.Context;
import android.os.Build;

import com.norrovio.net.JsonTools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device details the backend maps to this device's uuid. The profile last sent is kept on the
 * device, so a profile is only sent when it has changed.
 */
public class UuidMappingProfile {

    /**
     * Renaming this or STORED_PROFILE loses the stored profile, so the next comparison finds none.
     */
    private static final String PREFERENCES_NAME = "com.norrovio.lib.proprties.";
    private static final String STORED_PROFILE = "uuidMappingProfile";

    private final Map<String, String> params;

    private UuidMappingProfile(Map<String, String> params) {
        this.params = params;
    }

    /**
     * The profile of this device now.
     */
    public UuidMappingProfile(Context context) {
        params = new HashMap<>();
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        // Locale.toString gives a value such as "en_US", so a language change makes the profile
        // differ from the stored one.
        params.put("language", Locale.getDefault().toString());
    }

    /**
     * The profile stored after the last successful update, or null when none was.
     */
    public static UuidMappingProfile read(Context context) {
        String stored = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(STORED_PROFILE, null);
        return stored == null ? null : new UuidMappingProfile(JsonTools.unmarshallMap(stored));
    }

    public void store(Context context) {
        // apply updates memory at once and writes to disk in the background.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(STORED_PROFILE, JsonTools.marshallMap(params)).apply();
    }

    public Map<String, String> toParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on params, so a profile read back equals a fresh one when all four
        // values match.
        return o instanceof UuidMappingProfile && params.equals(((UuidMappingProfile) o).params);
    }

    @Override
    public int hashCode() {
        // This is derived from params, the same as equals, so equal profiles always hash alike.
        return params.hashCode();
    }
}
