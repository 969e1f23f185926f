package com.norrovio.lib.periodic;

import com.norrovio.net.RequestCallback;
import com.norrovio.net.RequestDto;

/**
 * Sends requests for this device to the backend.
 */
interface BackendGateway {

    /**
     * The outcome arrives through the callback, not as a return value.
     */
    void sendGet(RequestDto requestDto, RequestCallback callback);
}
