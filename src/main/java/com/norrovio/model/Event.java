package com.norrovio.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A tracked screen or element event; the referrer is the module of the previous started event.
 */
public class Event extends AbstractEvent {

    private final String simpleId;
    private final String timeZone;
    private final long timestamp;
    private final long elapsedTime;
    private final Map<String, String> details;
    private final EventType eventType;
    private final int step;
    private final String referrer;

    /**
     * The details map is kept, not copied, so later changes by the caller show in the batch JSON.
     */
    public Event(String simpleId, String timeZone, long timestamp, long elapsedTime, Map<String, String> details,
                 EventType eventType, int step, String referrer) {
        this.simpleId = simpleId;
        this.timeZone = timeZone;
        this.timestamp = timestamp;
        this.elapsedTime = elapsedTime;
        this.details = details;
        this.eventType = eventType;
        this.step = step;
        this.referrer = referrer;
    }

    public String getSimpleId() {
        return simpleId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public Map<String, String> getDetails() {
        return details;
    }

    public EventType getEventType() {
        return eventType;
    }

    public int getStep() {
        return step;
    }

    public String getReferrer() {
        return referrer;
    }

    @Override
    public JSONObject toBatchJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("simpleId", simpleId);
        // The field timeZone is sent under the key "timezone", the same as in CustomEvent.
        json.put("timezone", timeZone);
        json.put("timestamp", timestamp);
        json.put("elapsedTime", elapsedTime);
        json.put("details", new JSONObject(details));
        // This sends the constant's name, so renaming a constant changes what the backend
        // receives. A null eventType throws NullPointerException.
        json.put("eventType", eventType.name());
        json.put("step", step);
        // A null referrer is left out of the JSON, since put with null removes the key.
        json.put("referrer", referrer);
        return json;
    }

    @Override
    public String toString() {
        return "Event{" +
                "simpleId='" + simpleId + '\'' +
                ", eventType=" + eventType +
                ", step=" + step +
                ", referrer='" + referrer + '\'' +
                ", timestamp=" + timestamp +
                ", elapsedTime=" + elapsedTime +
                ", details=" + details +
                '}';
    }

    /**
     * The backend receives these names exactly as they are spelt here.
     */
    public enum EventType {
        START,
        END,
        CLICKED,
        LAUNCH,
        PUSH_CALLBACK,
        INAPP_CALLBACK
    }
}
