package com.norrovio.lib;

import android.util.Log;

import com.norrovio.net.RequestCallback;
import com.norrovio.net.Response;

/**
 * For requests whose answer needs nothing done; a failure is only logged.
 */
public class EmptyCallback implements RequestCallback {

    @Override
    public void handleSuccess(Response response) {
    }

    @Override
    public void handleError(Response response) {
        // A null response is allowed and is logged without a status code.
        Log.d("NorroVio", "Request failed" + (response == null ? "" : " with code " + response.status));
    }
}
