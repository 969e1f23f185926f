package com.norrovio.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * An event named by the app, with its own string parameters.
 */
public class CustomEvent extends AbstractEvent {

    private final long timestamp;
    private final Map<String, String> params;
    private final String eventType;
    private final String timezone;

    /**
     * The map is kept, not copied, so later changes by the caller show in the batch JSON.
     */
    public CustomEvent(long timestamp, Map<String, String> params, String eventType, String timezone) {
        this.timestamp = timestamp;
        this.params = params;
        this.eventType = eventType;
        this.timezone = timezone;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getEventType() {
        return eventType;
    }

    public String getTimezone() {
        return timezone;
    }

    @Override
    public JSONObject toBatchJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", timestamp);
        // The params are nested as one object under "params" and are not flattened into the event.
        json.put("params", new JSONObject(params));
        json.put("eventType", eventType);
        // The key is "timezone", the same as in Event's batch JSON.
        json.put("timezone", timezone);
        return json;
    }

    @Override
    public String toString() {
        // The timezone is left out of this text.
        return "CustomEvent{" +
                "eventType='" + eventType + '\'' +
                ", timestamp=" + timestamp +
                ", params=" + params +
                '}';
    }
}
