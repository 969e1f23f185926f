package com.norrovio.model;

/**
 * One row of the UserProperties table; a null id lets the database choose a new one, and isSend
 * tells whether the backend has the current value.
 */
public class UserProperties {

    /**
     * This is a Long so that null can mean the row is not stored yet.
     */
    private Long id;
    private final String key;
    private String value;
    private String type;
    /**
     * This is false on construction, so a new property counts as not yet sent.
     */
    private boolean send;

    public UserProperties(String key, String value, String type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    /**
     * This takes a primitive long, so it can set the id but never clear it back to null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Changing the value does not clear send; set it to false to have the new value sent.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
