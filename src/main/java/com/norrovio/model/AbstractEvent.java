package com.norrovio.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event kept in the local database until a batch sync has sent it; the id is the row id.
 */
public abstract class AbstractEvent {

    /**
     * This is 0 until setId gives it the database row id.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The event as one element of the "events" array of a batch body.
     */
    public abstract JSONObject toBatchJsonObject() throws JSONException;
}
