package com.norrovio.lib.helper;

import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;

import java.io.IOException;

/**
 * Posts a JSON body and reads the answer as the given type; null when the request fails.
 */
public class SendJsonObjectAsyncTask<T> extends AsyncTask<JsonRequest, Void, T> {

    private final Class<T> type;

    public SendJsonObjectAsyncTask(Class<T> type) {
        this.type = type;
    }

    @Override
    protected T doInBackground(JsonRequest... requests) {
        try {
            // cast only types the result as T. A null result passes through as null, and only
            // IOException is turned into null here.
            return type.cast(AmNetUtils.postJsonForObject(requests[0], type));
        } catch (IOException e) {
            Log.e("NorroVio", "Failed to send " + requests[0].getUrl(), e);
            return null;
        }
    }
}
