package com.norrovio.lib.fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Request;

import java.io.IOException;

/**
 * Sends the registration id; only an answer 200 marks it as stored on the server.
 */
public class SendRegIdAsyncTask extends AsyncTask<Request, Void, Boolean> {

    private final PreferencesGateway preferencesGateway;

    public SendRegIdAsyncTask(PreferencesGateway preferencesGateway) {
        this.preferencesGateway = preferencesGateway;
    }

    @Override
    protected Boolean doInBackground(Request... requests) {
        boolean stored;
        try {
            // Only the first request is sent. Any status other than 200 counts as not stored.
            stored = AmNetUtils.post(requests[0]).status == 200;
        } catch (IOException e) {
            Log.e("NorroVio", "Failed to send registration id", e);
            stored = false;
        }
        // Written on failure too, so a failed send clears an earlier true.
        preferencesGateway.storeIsRegIdStoredOnServer(stored);
        return stored;
    }
}
