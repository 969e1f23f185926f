package com.norrovio.exception;

/**
 * Thrown when a required norrovio_* string resource is missing or empty.
 */
public class NotFoundRequiredPropertiesException extends Exception {
}
