package com.norrovio.model;

/**
 * A property value as a string together with its kind.
 */
public class PropertyType {

    private final String property;
    /**
     * The type tells how to read the property: a NUMBER, BOOLEAN or DATE value is still held as a
     * string.
     */
    private final CustomEventDetailType type;

    public PropertyType(String property, CustomEventDetailType type) {
        this.property = property;
        this.type = type;
    }

    public String getProperty() {
        return property;
    }

    public CustomEventDetailType getType() {
        return type;
    }
}
