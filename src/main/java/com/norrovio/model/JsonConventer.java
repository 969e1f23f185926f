package com.norrovio.model;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.net.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the bodies and parameters of the backend requests.
 */
public class JsonConventer {

    /**
     * Each sync body is the device identity plus one field.
     */
    public static JSONObject getEmailSyncJsonObject(String applicationId, String uuid, String email, String vendorId) throws JSONException {
        return device(applicationId, uuid, vendorId).put("email", email);
    }

    public static JSONObject getPhoneSyncJsonObject(String applicationId, String uuid, String msisdn, String vendorId) throws JSONException {
        return device(applicationId, uuid, vendorId).put("msisdn", msisdn);
    }

    public static JSONObject getAgreementSyncJsonObject(String applicationId, String uuid, boolean monitoringAgreement, String vendorId) throws JSONException {
        // The boolean is always present, because a primitive cannot be null.
        return device(applicationId, uuid, vendorId).put("monitored", monitoringAgreement);
    }

    public static JSONObject getPushHistory(String vendorId, String applicationId, String uuid) throws JSONException {
        // The push history request carries only the device identity.
        return device(applicationId, uuid, vendorId);
    }

    /**
     * A mutable list, as Request adds its request type to it.
     */
    public static List<Pair> prepareGpsPositionParams(String lat, String lng, PreferencesGateway preferencesGateway) {
        List<Pair> params = new ArrayList<>();
        // The order is lat, lng, then uuid, and Request appends its type after these.
        params.add(new Pair("lat", lat));
        params.add(new Pair("lng", lng));
        params.add(new Pair("uuid", preferencesGateway.getAmUuid()));
        return params;
    }

    /**
     * put returns the same object, which allows chaining. A null value leaves its key out, since
     * put with null removes it.
     */
    public static JSONObject device(String applicationId, String uuid, String vendorId) throws JSONException {
        return new JSONObject()
                .put("applicationId", applicationId)
                .put("vendorId", vendorId)
                .put("uuid", uuid);
    }
}
