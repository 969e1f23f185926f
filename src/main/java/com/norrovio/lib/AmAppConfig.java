/*
 * Reads the SDK's settings from the host app's string resources by name and serves typed values
 * with defaults. getString resolves a name to a resource id, and getAndSave caches the text in a
 * static map shared by all instances, so the first value read for a name is kept for the process.
 * The typed getters parse that text and fall back to fixed defaults when the resource is absent or
 * cannot be parsed. checkRequiredProperties throws when any of the six required names is missing
 * or empty.
 */
package com.norrovio.lib;

import android.content.Context;

import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.location.LocationAccuracy;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Service for obtain dynamic property
 */
public class AmAppConfig {

    public AmAppConfig(Context context) {
        this.context = context;
    }

    /**
     * Shared across instances and threads; putIfAbsent keeps the first value stored for a key.
     */
    private static ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();

    private static final String AM_CONFIG_APPLICATION_ID = "norrovio_application_id";
    private static final String AM_CONFIG_VENDOR_ID = "norrovio_vendor_id";
    private static final String AM_CONFIG_ENDPOINT = "norrovio_endpoint";
    private static final String AM_CONFIG_LAUNCH_TIME = "norrovio_launch_time";
    private static final String AM_CONFIG_SYNC_MEANTIME = "norrovio_sync_meantime";
    private static final String AM_CONFIG_GPS_SYNC_TIME = "norrovio_gps_sync_time";
    private static final String AM_CONFIG_PATH_VALID_TIME = "norrovio_path_valid_time";
    private static final String AM_CONFIG_SECONDS_BETWEEN_EVENTS_SYNC = "norrovio_seconds_between_events_sync";
    private static final String AM_CONFIG_NOTIFICATION_CHANNEL_ID = "norrovio_notification_channel_id";
    private static final String AM_GPS_ACCURACY = "norrovio_gps_accuracy";
    private static final String AM_GPS_FRONT_AVAILABLE = "norrovio_gps_front_available";
    private static final String AM_CONFIG_NOTIFICATION_VIBRATIONS = "norrovio_notification_vibrations";
    private static final String AM_CONFIG_NOTIFICATION_SOUND = "norrovio_notification_sound";
    private static final String AM_CONFIG_NOTIFICATION_SMALL_ICON = "norrovio_notification_small_icon";
    private static final String DEFAULT_SENDER_ID = "";

    /**
     * Names checked by checkRequiredProperties; settings outside this list are optional.
     */
    private static final String[] requiredProperties = {AM_CONFIG_LAUNCH_TIME, AM_CONFIG_SYNC_MEANTIME,
            AM_CONFIG_ENDPOINT, AM_CONFIG_VENDOR_ID, AM_CONFIG_APPLICATION_ID, AM_CONFIG_GPS_SYNC_TIME};

    private Context context;

    /**
     * getIdentifier gives 0 when the app defines no string of that name; then null is returned and
     * nothing is cached.
     */
    public String getString(String property) {
        int id = getIdentifier(property, "string");
        if (id != 0) {
            return getAndSave(property, id);
        } else {
            return null;
        }
    }

    /**
     * Serves the cached text if present, otherwise reads the resource and caches it; putIfAbsent
     * stops a concurrent first read from overwriting another.
     */
    private String getAndSave(String property, int id) {
        if (map.containsKey(property)) {
            return map.get(property);
        } else {
            String propVal = getString(id);
            map.putIfAbsent(property, propVal);
            return propVal;
        }
    }

    public String getApplicationId() {
        return getString(AM_CONFIG_APPLICATION_ID);
    }

    public String getVendorId() {
        return getString(AM_CONFIG_VENDOR_ID);
    }

    public String getEndpoint() {
        return getString(AM_CONFIG_ENDPOINT);
    }

    public String getLaunchTime() {
        return getString(AM_CONFIG_LAUNCH_TIME);
    }

    public String getSyncMeanTime() {
        return getString(AM_CONFIG_SYNC_MEANTIME);
    }

    public String getGpsSyncTime() {
        return getString(AM_CONFIG_GPS_SYNC_TIME);
    }

    public String getGpsFrontAvailable() {
        return getString(AM_GPS_FRONT_AVAILABLE);
    }

    /**
     * True only for the exact text "1"; a missing resource gives null and therefore false.
     */
    public boolean isGpsForegroundOnly() {
        String gpsFrontAvailable = getGpsFrontAvailable();
        return "1".equals(gpsFrontAvailable);
    }

    /**
     * Defaults to "5" when the resource is absent.
     */
    public String getPathValidTime() {
        String propertyVal = getString(AM_CONFIG_PATH_VALID_TIME);
        if (propertyVal == null) {
            map.putIfAbsent(AM_CONFIG_PATH_VALID_TIME, "5");
            propertyVal = "5";
        }
        return propertyVal;
    }

    /**
     * Defaults to 6 * 60 = 360 seconds when absent and is floored at 60, so 30 gives 60 and 600
     * stays 600; text that is not an integer throws NumberFormatException to the caller.
     */
    public int getTimeBetweenEventsSync() {
        String propertyVal = getString(AM_CONFIG_SECONDS_BETWEEN_EVENTS_SYNC);
        if (propertyVal == null) {
            map.putIfAbsent(AM_CONFIG_SECONDS_BETWEEN_EVENTS_SYNC, String.valueOf(6 * 60));
            propertyVal = String.valueOf(6 * 60);
        }
        return checkMinimumSyncTime(Integer.valueOf(propertyVal));
    }

    private int checkMinimumSyncTime(Integer propertyVal) {
        if (propertyVal >= 60) {
            return propertyVal;
        } else {
            return 60;
        }
    }

    /**
     * Check application resources values are defined
     */
    void checkRequiredProperties() throws NotFoundRequiredPropertiesException {
        // Stops at the first name whose value is null or empty.
        for (String s : requiredProperties) {
            if (!StringTools.hasLength(getString(s))) {
                throw new NotFoundRequiredPropertiesException();
            }
        }
    }

    /**
     * stringName is the resource type, "string" or "drawable" here, looked up in the application's
     * package.
     */
    private int getIdentifier(String property, String stringName) {
        return context.getResources().getIdentifier(property, stringName, context.getApplicationContext().getPackageName());
    }

    private String getString(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Absent means true; parseBoolean turns any text other than "true", in any letter case, into
     * false.
     */
    public boolean isVibrationActive() {
        String propertyVal = getString(AM_CONFIG_NOTIFICATION_VIBRATIONS);
        if (propertyVal == null) {
            map.putIfAbsent(AM_CONFIG_NOTIFICATION_VIBRATIONS, "true");
            propertyVal = "true";
        }
        return Boolean.parseBoolean(propertyVal);
    }

    /**
     * Same rule as isVibrationActive: absent means true.
     */
    public boolean isSoundActive() {
        String propertyVal = getString(AM_CONFIG_NOTIFICATION_SOUND);
        if (propertyVal == null) {
            map.putIfAbsent(AM_CONFIG_NOTIFICATION_SOUND, "true");
            propertyVal = "true";
        }
        return Boolean.parseBoolean(propertyVal);
    }

    /**
     * An absent or empty value, or a name matching no LocationAccuracy constant, makes valueOf
     * throw, and the catch returns PASSIVE.
     */
    public LocationAccuracy getLocationAccuracy() {
        try {
            String propertyVal = getString(AM_GPS_ACCURACY);
            if (!StringTools.hasLength(propertyVal)) {
                map.putIfAbsent(AM_GPS_ACCURACY, "PASSIVE");
            }
            return LocationAccuracy.valueOf(propertyVal);
        } catch (Exception e) {
            return LocationAccuracy.PASSIVE;
        }
    }

    /**
     * @return Sync time in milliseconds system
     */
    public long getGpsIntervalMillis() {
        // Converts minutes to milliseconds, so "15" gives 15 * 60 * 1000 = 900000; negative or
        // unparsable text gives 0.
        int mins;
        String gpsSyncTime = getGpsSyncTime();
        try {
            mins = Integer.parseInt(gpsSyncTime);
            if (mins < 0) {
                mins = 0;
            }
        } catch (Exception e) {
            mins = 0;
        }
        return mins * 60 * 1000L;
    }

    /**
     * @return gps sync is enable
     */
    public boolean isGpsSyncEnabled() {
        // Enabled only when the GPS sync time parses to a positive integer; absent or invalid text
        // gives false.
        try {
            return Integer.valueOf(getGpsSyncTime()) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return Sync time in milliseconds system
     */
    public long getSyncIntervalMillis() {
        // Negative, zero or unparsable text falls back to 24 * 60 = 1440 minutes, or 86400000 ms;
        // "30" gives 1800000.
        int mins;
        String syncTime = getSyncMeanTime();
        try {
            mins = Integer.parseInt(syncTime);
            if (mins <= 0) {
                mins = 24 * 60;
            }
        } catch (Exception e) {
            mins = 24 * 60;
        }
        return mins * 60 * 1000L;
    }

    /**
     * Defaults to "DEFAULT" when the resource is absent.
     */
    public String getNotificationChannelId() {
        String propertyVal = getString(AM_CONFIG_NOTIFICATION_CHANNEL_ID);
        if (propertyVal == null) {
            map.putIfAbsent(AM_CONFIG_NOTIFICATION_CHANNEL_ID, "DEFAULT");
            propertyVal = "DEFAULT";
        }
        return propertyVal;
    }

    /**
     * Returns the drawable's resource id, or 0 if the app defines none under that name.
     */
    public int getSmallIcon() {
        return getIdentifier(AM_CONFIG_NOTIFICATION_SMALL_ICON, "drawable");
    }
}
