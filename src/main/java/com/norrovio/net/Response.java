package com.norrovio.net;

import java.util.List;
import java.util.Map;

/**
 * What the server answered to a request.
 */
public class Response {

    public final int status;
    public final String message;
    public final Map<String, List<String>> headers;
    public final byte[] body;
    public final Request request;

    public Response(int status, String message, Map<String, List<String>> headers, byte[] body, Request request) {
        this.status = status;
        this.message = message;
        this.headers = headers;
        // The array is kept as given, not copied, so changing it changes this response.
        this.body = body;
        this.request = request;
    }
}
