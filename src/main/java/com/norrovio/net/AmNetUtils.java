/*
 * Sends HTTP and HTTPS requests described by Request or JsonRequest and returns a Response, a
 * boolean or a Gson-parsed object. Each public entry point picks the HTTPS or plain branch from
 * isSecure, opens a fresh connection and passes it to a shared helper that sets the method, sends
 * the parameters and reads the body. GET puts the getQuery output in the URL, while form POST
 * writes the same text as the body. The static timeouts apply to every POST path and can be
 * changed at runtime.
 */
package com.norrovio.net;

import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.lib.helper.AmExecutor;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class responsible for sending request to server
 */
public class AmNetUtils {


    private static final String CHARSET_NAME = "UTF-8";
    public static final String GET = "GET";
    public static final String POST = "POST";
    /**
     * Milliseconds, set only by setConnectionsParams, so they govern the POST paths alone; GET
     * connections keep the 2000 ms set in getHttp and getHttps. Both default to 15000 ms.
     */
    private static int CONNECTION_TIMEOUT = 15000;
    private static int READ_TIMEOUT = 15000;

    public static Response post(final Request request) throws IOException {
        if (request.isSecure()) {
            return postHttps(request);
        } else {
            return postHttp(request);
        }
    }

    /**
     * True only for status 200 exactly, so 201 or 204 give false; the reply body is never read.
     */
    public static Boolean postJson(final JsonRequest request) throws IOException {
        HttpURLConnection conn;
        if (request.isSecure()) {
            conn = getConnection(request.getUrl());
        } else {
            conn = (HttpURLConnection) request.getUrl().openConnection();
        }
        doPostJson(request, conn);
        boolean accepted = conn.getResponseCode() == 200;
        conn.disconnect();
        return accepted;
    }

    /**
     * Gson maps the reply body onto type. For a 4xx or 5xx status HttpURLConnection's
     * getInputStream throws, so the caller gets an IOException instead of an object.
     */
    public static Object postJsonForObject(final JsonRequest request, Class type) throws IOException {
        HttpURLConnection conn;
        if (request.isSecure()) {
            conn = getConnection(request.getUrl());
        } else {
            conn = (HttpURLConnection) request.getUrl().openConnection();
        }
        doPostJson(request, conn);
        Gson gson = new Gson();
        try (InputStreamReader reader = new InputStreamReader(conn.getInputStream())) {
            return gson.fromJson(reader, type);
        }
    }

    /**
     * Headers and doOutput must be set before connect, because they cannot be changed once the
     * connection is open.
     */
    private static void doPostJson(JsonRequest request, HttpURLConnection conn) throws IOException {
        conn.setRequestMethod(POST);
        setConnectionsParams(conn);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        conn.connect();
        DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
        writer.write(request.getJson().getBytes("UTF-8"));
        writer.flush();
        writer.close();
    }

    private static Response postHttp(final Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) request.getUrl().openConnection();
        // postResponse calls setConnectionsParams, which replaces these 2000 ms values with
        // CONNECTION_TIMEOUT and READ_TIMEOUT.
        conn.setReadTimeout(2000);
        conn.setConnectTimeout(2000);
        return postResponse(request, conn);
    }

    private static Response postResponse(Request request, HttpURLConnection conn) throws IOException {
        conn.setRequestMethod(POST);
        setConnectionsParams(conn);
        DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
        // getOutputStream opens the connection itself, so the later connect call changes nothing;
        // the body is the same name=value&name=value text a GET appends to its URL.
        writer.write(getQuery(request.getParams()).getBytes("UTF-8"));
        writer.flush();
        writer.close();
        conn.connect();
        Log.d("NorroVio", "Request " + request.getUrl() + " returned with code " + conn.getResponseCode());
        byte[] result = readStream(new BufferedInputStream(conn.getInputStream()));
        return new Response(conn.getResponseCode(), conn.getResponseMessage(), conn.getHeaderFields(), result, request);
    }

    private static Response postHttps(final Request request) throws IOException {
        HttpsURLConnection conn = getConnection(request.getUrl());
        conn.setReadTimeout(2000);
        conn.setConnectTimeout(2000);
        return postResponse(request, conn);
    }

    public static void asyncGet(final Request request, final RequestCallback callback) {
        // Runs on the AmExecutor.Wrapper executor instead of AsyncTask's default one;
        // onPostExecute then delivers the result on the main thread.
        new AsyncTask<Request, Void, Response>() {
            @Override
            protected Response doInBackground(Request... requests) {
                Response response = null;
                try {
                    response = AmNetUtils.get(request);
                } catch (IOException e) {
                    Log.d("NorroVio", "Failed to send get request " + e.getMessage());
                }
                return response;
            }

            @Override
            protected void onPostExecute(Response response) {
                // Only status 200 counts as success. Any other status reaches handleError with its
                // Response, and an IOException reaches it with null, so handleError must accept
                // null.
                if (response != null && response.status == 200) {
                    callback.handleSuccess(response);
                } else {
                    callback.handleError(response);
                }

            }
        }.executeOnExecutor(AmExecutor.Wrapper.executor);
    }


    public static Response get(final Request request) throws IOException {
        if (request.isSecure()) {
            return getHttps(request);
        } else {
            return getHttp(request);
        }
    }

    private static Response getHttps(final Request request) throws IOException {
        HttpsURLConnection conn = getConnection(prepareRequestURL(request));
        conn.setReadTimeout(2000);
        conn.setConnectTimeout(2000);
        return getResponse(request, conn);
    }

    /**
     * The cast holds only for https URLs; every caller reaches here only after isSecure returned
     * true.
     */
    private static HttpsURLConnection getConnection(URL url) throws IOException {
        return (HttpsURLConnection) url.openConnection();
    }

    private static Response getHttp(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) prepareRequestURL(request).openConnection();
        conn.setReadTimeout(2000);
        conn.setConnectTimeout(2000);
        return getResponse(request, conn);
    }

    /**
     * Always appends a question mark before the encoded parameters: a base with pairs (a,1) and
     * (b,null) becomes base?a=1&b=, and an empty list leaves base? alone. The full address is
     * logged.
     */
    private static URL prepareRequestURL(Request request) throws MalformedURLException, UnsupportedEncodingException {
        String url = request.getUrl().toString() + "?";
        url += getQuery(request.getParams());
        Log.d("NorroVio", url);
        return new URL(url);
    }

    private static Response getResponse(Request request, HttpURLConnection conn) throws IOException {
        // No body and no setConnectionsParams call here; the method has to be set before
        // getResponseCode sends the request.
        conn.setRequestMethod(GET);
        Log.d("NorroVio", "Request " + request.getUrl() + " returned with code " + conn.getResponseCode());
        byte[] result = readStream(new BufferedInputStream(conn.getInputStream()));
        return new Response(conn.getResponseCode(), conn.getResponseMessage(), conn.getHeaderFields(), result, request);
    }

    private static void setConnectionsParams(URLConnection conn) {
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(CONNECTION_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
    }

    /**
     * Each name and value goes through URLEncoder, so a space becomes + and & becomes %26, and a
     * null value is sent as empty. A pair with a null name writes nothing but still gets its
     * separator: (a,1),(null,x),(b,2) gives a=1&&b=2.
     */
    private static String getQuery(List<Pair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Pair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            if (pair.getName() != null) {
                result.append(URLEncoder.encode(pair.getName(), CHARSET_NAME));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue() != null ? pair.getValue() : "", CHARSET_NAME));
            }
        }

        return result.toString();
    }

    /**
     * Copies the stream into memory in 1 KB reads until read returns -1, then closes it; an empty
     * stream gives an empty array.
     */
    public static byte[] readStream(final InputStream inputStream) throws IOException {
        final byte[] buffer = new byte[1024]; // 1Kb
        int size = 0;
        ByteArrayOutputStream content = new ByteArrayOutputStream(buffer.length);
        while (true) {
            size = inputStream.read(buffer);
            if (size == -1) {
                break;
            }
            content.write(buffer, 0, size);
        }
        inputStream.close();
        return content.toByteArray();
    }

    /**
     * The Request constructor appends a requestType pair to params, so the list must be mutable. A
     * malformed URL is logged and yields null.
     */
    public static Request createRequest(String verb, String url, Request.RequestType requestType, List<Pair> params) {
        try {
            return new Request(verb, url, null, requestType, params);
        } catch (MalformedURLException e) {
            Log.d("NorroVio", "Can't create request", e);
        }
        return null;
    }

    /**
     * Static, so a new value applies to every later POST from any caller.
     */
    public static void setConnectionTimeout(int CONNECTION_TIMEOUT) {
        AmNetUtils.CONNECTION_TIMEOUT = CONNECTION_TIMEOUT;
    }

    public static void setReadTimeout(int READ_TIMEOUT) {
        AmNetUtils.READ_TIMEOUT = READ_TIMEOUT;
    }

    public static int getConnectionTimeout() {
        return CONNECTION_TIMEOUT;
    }

    public static int getReadTimeout() {
        return READ_TIMEOUT;
    }
}
