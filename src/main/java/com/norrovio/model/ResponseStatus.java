package com.norrovio.model;

/**
 * The status of a backend answer that worked.
 */
public enum ResponseStatus {
    /**
     * Enum.valueOf throws IllegalArgumentException for any name but OK.
     */
    OK
}
