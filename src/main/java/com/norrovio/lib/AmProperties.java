/*
 * Collects named event or user properties as string values tagged with a CustomEventDetailType,
 * then hands out read-only snapshots either with the tags or as plain strings. Adding a name that
 * already exists replaces its earlier value and tag.
 */
package com.norrovio.lib;

import com.norrovio.model.CustomEventDetailType;
import com.norrovio.model.PropertyType;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AmProperties {

    /**
     * Keyed by property name. A HashMap, so the snapshots keep no insertion order.
     */
    private Map<String, PropertyType> properties;

    public AmProperties() {
        properties = new HashMap<>();
    }

    public void addProperty(String propertyName, String propertyValue) {
        properties.put(propertyName, new PropertyType(propertyValue, CustomEventDetailType.STRING));
    }

    public void addProperty(String propertyName, int propertyValue) {
        properties.put(propertyName, new PropertyType(String.valueOf(propertyValue), CustomEventDetailType.NUMBER));
    }

    public void addProperty(String propertyName, BigDecimal propertyValue) {
        // propertyValue must not be null, since toString is called on it.
        properties.put(propertyName, new PropertyType(propertyValue.toString(), CustomEventDetailType.NUMBER));
    }

    public void addProperty(String propertyName, double propertyValue) {
        properties.put(propertyName, new PropertyType(String.valueOf(propertyValue), CustomEventDetailType.NUMBER));
    }

    public void addProperty(String propertyName, boolean propertyValue) {
        properties.put(propertyName, new PropertyType(String.valueOf(propertyValue), CustomEventDetailType.BOOLEAN));
    }

    public void addProperty(String propertyName, Date propertyValue) {
        // Stored as epoch milliseconds. A null date throws when getTime is called.
        properties.put(propertyName, new PropertyType(String.valueOf(propertyValue.getTime()), CustomEventDetailType.DATE));
    }

    /**
     * A new map holds the same PropertyType objects, wrapped so callers cannot change it. Later
     * additions to this object do not appear in it.
     */
    public Map<String, PropertyType> getPropertiesCopy() {
        Map<String, PropertyType> copy = new HashMap<>();
        for (Map.Entry<String, PropertyType> property : properties.entrySet()) {
            copy.put(property.getKey(), property.getValue());
        }
        return Collections.unmodifiableMap(copy);
    }

    /**
     * Drops the type tags. For example, a boolean true becomes just "true".
     */
    public Map<String, String> getPropertiesCopyWithoutType() {
        Map<String, String> copy = new HashMap<>();
        for (Map.Entry<String, PropertyType> property : properties.entrySet()) {
            copy.put(property.getKey(), property.getValue().getProperty());
        }
        return Collections.unmodifiableMap(copy);
    }
}
