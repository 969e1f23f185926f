/*
 * Pairs a parsed target URL with a JSON body for AmNetUtils.postJson and postJsonForObject; a bad
 * address throws MalformedURLException.
 */
package com.norrovio.net;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Represents post request with json as payload
 */
public class JsonRequest {

    private final URL url;
    private final String json;

    public JsonRequest(String url, String json) throws MalformedURLException {
        this.url = new URL(url);
        this.json = json;
    }

    public URL getUrl() {
        return url;
    }

    public String getJson() {
        return json;
    }

    /**
     * Only https selects the HttpsURLConnection branch in AmNetUtils.
     */
    public boolean isSecure() {
        return url.getProtocol().equals("https");
    }
}
