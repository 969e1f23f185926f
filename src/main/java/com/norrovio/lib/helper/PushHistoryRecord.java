package com.norrovio.lib.helper;

/**
 * One reported push callback of this device, read by Gson.
 */
public class PushHistoryRecord {

    private String pushId;
    private String actionType;
    /**
     * Gson fills these by field name, so renaming a field stops it being read.
     */
    private long timestamp;

    public String getPushId() {
        return pushId;
    }

    public String getActionType() {
        return actionType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
