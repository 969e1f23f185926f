/*
 * Holds what AmNetUtils needs for one call: verb, parsed URL, optional auth string, parameters and
 * a type tag. Each constructor parses the URL and throws MalformedURLException on a bad one.
 */
package com.norrovio.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Object representing a request to the server
 */
public class Request {
    private final URL url;
    private final String auth;
    private final List<Pair> params;
    private final RequestType requestType;
    private final String verb;

    public Request(String verb, String url, String auth, RequestType requestType) throws MalformedURLException {
        this.verb = verb;
        this.url = new URL(url);
        this.auth = auth;
        // An immutable empty list, so no requestType pair is added and getQuery returns an empty
        // string.
        this.params = Collections.emptyList();
        this.requestType = requestType;
    }

    public Request(String verb, String url, String auth, RequestType requestType, List<Pair> params) throws MalformedURLException {
        this.verb = verb;
        this.requestType = requestType;
        this.url = new URL(url);
        this.auth = auth;
        this.params = params;
        // Appends to the caller's own list, which must therefore be mutable, and the caller sees
        // the extra pair; requestType must be non-null.
        params.add(new Pair("requestType", requestType.name()));
    }

    public Request(String verb, String url, List<Pair> params) throws MalformedURLException {
        this.verb = verb;
        this.url = new URL(url);
        this.auth = null;
        // No type, so params is used as given with no pair added.
        requestType = null;
        this.params = params;
    }

    public URL getUrl() {
        return url;
    }

    public String getAuth() {
        return auth;
    }

    public List<Pair> getParams() {
        return params;
    }

    public String getVerb() {
        return verb;
    }

    public boolean isSecure() {
        return url.getProtocol().equals("https");
    }

    /**
     * The five-argument constructor and RequestDto send the chosen value's name as the requestType
     * parameter.
     */
    public enum RequestType {
        EVENT,
        EMAIL_SYNC,
        ID_SYNC,
        UUID_REQUEST,
        PUSH_CALLBACK,
        UPDATE_MAPPING,
        PAYLOAD_DOWNLOAD,
        RECORD_LOCATION,
        CUSTOM_EVENT,
        EVENTS_BATCH,
        CUSTOM_EVENTS_BATCH,
        USER_PROPERTIES,
        IN_APP_JSON
    }
}
