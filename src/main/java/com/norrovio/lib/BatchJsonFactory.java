/*
 * Builds the JSON body for a batch upload of queued events. It reads uuid, application id and
 * vendor id from preferences and config, and adds the device timezone, a request type chosen from
 * the event class and one batch object per event. When no uuid is stored it returns null instead
 * of a body.
 */
package com.norrovio.lib;

import android.content.Context;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.model.AbstractEvent;
import com.norrovio.model.Event;
import com.norrovio.net.Request;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchJsonFactory {

    private static final String UUID = "uuid";
    private static final String APPLICATION_ID = "applicationId";
    private static final String VENDOR_ID = "vendorId";
    private static final String TIMEZONE = "timezone";
    private static final String REQUEST_TYPE = "requestType";
    private static final String EVENTS = "events";

    /**
     * forWhat only selects the request type, and the events are not checked against it. An empty
     * list still gives a body with an empty events array.
     */
    public static <T> String createJson(Context context, List<AbstractEvent> eventToSend, Class<T> forWhat) throws JSONException {
        PreferencesGateway preferencesGateway = new PreferencesGateway(context);
        AmAppConfig appConfig = new AmAppConfig(context);
        String uuid = preferencesGateway.getAmUuid();
        if (!StringTools.hasLength(uuid))
            return null;
        JSONObject result = new JSONObject();
        result.put(UUID, uuid);
        result.put(APPLICATION_ID, appConfig.getApplicationId());
        result.put(VENDOR_ID, appConfig.getVendorId());
        result.put(TIMEZONE, TimeZone.getDefault().getID());
        result.put(REQUEST_TYPE, chooseRequestType(forWhat));
        JSONArray jsonArray = new JSONArray();
        for (AbstractEvent event : eventToSend) {
            jsonArray.put(event.toBatchJsonObject());
        }
        result.put(EVENTS, jsonArray);
        return result.toString();
    }

    private static <T> Request.RequestType chooseRequestType(Class<T> forWhat) {
        // This is an exact class comparison. Event.class gives EVENTS_BATCH, and any other class,
        // including a subclass of Event, gives CUSTOM_EVENTS_BATCH.
        return (forWhat == Event.class) ?
                Request.RequestType.EVENTS_BATCH : Request.RequestType.CUSTOM_EVENTS_BATCH;
    }
}
