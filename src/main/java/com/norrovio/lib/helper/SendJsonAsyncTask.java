package com.norrovio.lib.helper;

import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;

import java.io.IOException;

/**
 * Posts a JSON body; an answer 200 to an email or phone sync marks that value as stored on the
 * server.
 */
public class SendJsonAsyncTask extends AsyncTask<JsonRequest, Void, Boolean> {

    private final PreferencesGateway preferencesGateway;

    public SendJsonAsyncTask(PreferencesGateway preferencesGateway) {
        this.preferencesGateway = preferencesGateway;
    }

    @Override
    protected Boolean doInBackground(JsonRequest... requests) {
        JsonRequest request = requests[0];
        try {
            // A false answer or an IOException returns before any flag is set.
            if (!AmNetUtils.postJson(request)) {
                return false;
            }
        } catch (IOException e) {
            Log.e("NorroVio", "Failed to send " + request.getUrl(), e);
            return false;
        }
        // Matched on the end of the path only, so host and query do not matter. Any other url sets
        // no flag.
        String path = request.getUrl().getPath();
        if (path.endsWith("/tracking/emailAddressSync.json")) {
            preferencesGateway.storeIsEmailStoredOnServer(true);
        } else if (path.endsWith("/tracking/msisdnSync.json")) {
            preferencesGateway.storeIsPhoneStoredOnServer(true);
        }
        return true;
    }
}
