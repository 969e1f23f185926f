package com.norrovio.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.model.Event;
import com.norrovio.model.StepInfo;

/**
 * The library's values kept on the device, in the same preferences file as the push url flag.
 */
public class PreferencesGateway {

    /**
     * Keep the name exactly, trailing dot included. Any change opens a new, empty file and loses
     * every stored value.
     */
    private static final String PREFERENCES_NAME = "com.norrovio.lib.proprties.";
    private static final String AM_UUID = "amUuid";
    private static final String EMAIL = "email";
    private static final String EMAIL_STORED = "emailStoredOnServer";
    private static final String PHONE = "phone";
    private static final String PHONE_STORED = "phoneStoredOnServer";
    private static final String REGISTRATION_ID = "registrationId";
    private static final String REGISTRATION_ID_STORED = "registrationIdStoredOnServer";
    private static final String MONITORING = "monitoringAgreement";
    private static final String LAST_APP_STARTED = "lastAppStarted";
    private static final String LAST_ACTIVITY = "lastActivityTime";
    private static final String STEP = "step";
    private static final String PREVIOUS_MODULE = "previousModule";
    private static final String LAST_PUSH_TIME = "lastPushTime";

    private final SharedPreferences preferences;

    public PreferencesGateway(Context context) {
        // MODE_PRIVATE: only this app can read the file.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getAmUuid() {
        return preferences.getString(AM_UUID, null);
    }

    public void setAmUuid(String uuid) {
        // apply writes to disk later without blocking, but a read right after already sees the new
        // value.
        preferences.edit().putString(AM_UUID, uuid).apply();
    }

    public String getEmail() {
        return preferences.getString(EMAIL, null);
    }

    public void setEmail(String email) {
        preferences.edit().putString(EMAIL, email).apply();
    }

    public boolean isEmailStoredOnServer() {
        return preferences.getBoolean(EMAIL_STORED, false);
    }

    public void storeIsEmailStoredOnServer(boolean stored) {
        preferences.edit().putBoolean(EMAIL_STORED, stored).apply();
    }

    public String getPhone() {
        return preferences.getString(PHONE, null);
    }

    public void setPhone(String phone) {
        preferences.edit().putString(PHONE, phone).apply();
    }

    public boolean isPhoneStoredOnServer() {
        return preferences.getBoolean(PHONE_STORED, false);
    }

    public void storeIsPhoneStoredOnServer(boolean stored) {
        preferences.edit().putBoolean(PHONE_STORED, stored).apply();
    }

    public String getRegistrationId() {
        return preferences.getString(REGISTRATION_ID, null);
    }

    public void storeRegistrationId(String registrationId) {
        preferences.edit().putString(REGISTRATION_ID, registrationId).apply();
    }

    public boolean isRegIdStoredOnServer() {
        return preferences.getBoolean(REGISTRATION_ID_STORED, false);
    }

    public void storeIsRegIdStoredOnServer(boolean stored) {
        preferences.edit().putBoolean(REGISTRATION_ID_STORED, stored).apply();
    }

    /**
     * Tracking is on until the app stores the user's refusal.
     */
    public boolean getMonitoringAgreement() {
        return preferences.getBoolean(MONITORING, true);
    }

    public void setMonitoring(boolean monitoringAgreement) {
        preferences.edit().putBoolean(MONITORING, monitoringAgreement).apply();
    }

    public String getLastAppStarted() {
        return preferences.getString(LAST_APP_STARTED, null);
    }

    public void setLastAppStarted(String timeMillis) {
        preferences.edit().putString(LAST_APP_STARTED, timeMillis).apply();
    }

    public void touchLastActivityTime() {
        // Keeps the current path alive, because getAndUpdateStepInfo measures the path valid time
        // from this moment.
        preferences.edit().putLong(LAST_ACTIVITY, System.currentTimeMillis()).apply();
    }

    public void setLastPushTime() {
        preferences.edit().putLong(LAST_PUSH_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Gives a started event the next step and the module started before it, and stores this event
     * as the new previous module. When the last activity is older than the path valid time (in
     * minutes), the path starts again at step 1 with no previous module.
     */
    public synchronized StepInfo getAndUpdateStepInfo(String eventName, Event.EventType type, AmAppConfig config) {
        // pathValidTime must be a whole number of minutes, or parseLong throws
        // NumberFormatException. For example, "30" gives 30 × 60 × 1000 = 1,800,000 ms.
        long pathValidMillis = Long.parseLong(config.getPathValidTime()) * 60L * 1000L;
        long now = System.currentTimeMillis();
        int step = 0;
        String previousModule = "";
        // With no stored activity the last time is 0, so the path restarts. A gap exactly equal to
        // the limit still continues the path.
        if (now - preferences.getLong(LAST_ACTIVITY, 0L) <= pathValidMillis) {
            step = preferences.getInt(STEP, 0);
            previousModule = preferences.getString(PREVIOUS_MODULE, "");
        }
        // The first event of a new path gets step 1 and previous module "".
        step++;
        // One editor writes step, previous module and time together, so a reader never sees only
        // some of them updated.
        preferences.edit()
                .putInt(STEP, step)
                .putString(PREVIOUS_MODULE, eventName)
                .putLong(LAST_ACTIVITY, now)
                .apply();
        return new StepInfo(step, previousModule);
    }
}
