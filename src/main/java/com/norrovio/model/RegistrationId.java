package com.norrovio.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push registration id of this device, as the regIdSync request carries it.
 */
public class RegistrationId {

    private final String registrationId;
    private final String vendorId;
    private final String uuid;
    private final String applicationId;

    public RegistrationId(String registrationId, String vendorId, String uuid, String applicationId) {
        this.registrationId = registrationId;
        this.vendorId = vendorId;
        this.uuid = uuid;
        this.applicationId = applicationId;
    }

    /**
     * Returns text, not a JSONObject. Any null field is left out, since put with null removes the
     * key.
     */
    public String toJson() throws JSONException {
        return new JSONObject()
                .put("registrationId", registrationId)
                .put("vendorId", vendorId)
                .put("uuid", uuid)
                .put("applicationId", applicationId)
                .toString();
    }
}
