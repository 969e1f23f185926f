package com.norrovio.net;

/**
 * Told on the main thread how a request ended; the response is null when none arrived.
 */
public interface RequestCallback {

    void handleSuccess(Response response);

    /**
     * Check the response for null before reading it, since it is null when no answer arrived.
     */
    void handleError(Response response);
}
