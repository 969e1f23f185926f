/*
 * Carries a URL string, type and parameter list without parsing the URL.
 */
package com.norrovio.net;

import java.util.List;

public class RequestDto {

    private final String url;
    private final List<Pair> params;
    private final Request.RequestType requestType;

    public RequestDto(String url, Request.RequestType requestType, List<Pair> params) {
        this.requestType = requestType;
        this.url = url;
        this.params = params;
        // As in Request, this appends to the caller's list, which must be mutable; requestType
        // must be non-null.
        params.add(new Pair("requestType", requestType.name()));
    }

    public String getUrl() {
        return url;
    }

    public List<Pair> getParams() {
        return params;
    }

    public Request.RequestType getRequestType() {
        return requestType;
    }
}
