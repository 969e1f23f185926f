package com.norrovio.model;

/**
 * The kind of value a property holds; stored by name in the UserProperties table.
 */
public enum CustomEventDetailType {
    /**
     * These are stored by name, so renaming a constant leaves stored rows with a name it no longer
     * matches.
     */
    STRING,
    NUMBER,
    BOOLEAN,
    DATE
}
