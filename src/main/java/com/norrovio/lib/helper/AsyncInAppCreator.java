package com.norrovio.lib.helper;

import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Downloads the JSON of an advanced in-app from its url; null when it cannot be had.
 */
public class AsyncInAppCreator extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        // Only urls[0] is used, and the request carries no parameters.
        Request request = AmNetUtils.createRequest(AmNetUtils.GET, urls[0], Request.RequestType.IN_APP_JSON, new ArrayList<Pair>());
        try {
            return new String(AmNetUtils.get(request).body, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            Log.e("NorroVio", "Cannot download in-app " + urls[0], e);
            return null;
        }
    }
}
