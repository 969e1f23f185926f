package com.norrovio.lib;

import android.content.Context;
import android.util.Log;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;
import com.norrovio.net.RequestCallback;
import com.norrovio.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the backend for this device's uuid and stores it; the library sends nothing for the device
 * before it has one.
 */
public class EndpointConnection {

    public static void createAndInit(final Context context, String applicationId, String vendorId) {
        List<Pair> params = new ArrayList<>();
        params.add(new Pair("applicationId", applicationId));
        params.add(new Pair("vendorId", vendorId));
        Request request = AmNetUtils.createRequest("GET", new AmAppConfig(context).getEndpoint() + "/tracking/requestUuid.json",
                Request.RequestType.UUID_REQUEST, params);
        // createRequest can give null. Then no uuid is asked for and nothing is stored.
        if (request == null) {
            return;
        }
        AmNetUtils.asyncGet(request, new RequestCallback() {
            @Override
            public void handleSuccess(Response response) {
                try {
                    // The body is read as UTF-8 JSON. A body that is not JSON or has no uuid field
                    // throws JSONException, and nothing is stored.
                    String uuid = new JSONObject(new String(response.body, StandardCharsets.UTF_8)).getString("uuid");
                    // A failure anywhere leaves any uuid stored earlier in place.
                    new PreferencesGateway(context).setAmUuid(uuid);
                    Log.d("NorroVio", "Received uuid " + uuid);
                } catch (JSONException e) {
                    Log.e("NorroVio", "Cannot read uuid", e);
                }
            }

            @Override
            public void handleError(Response response) {
                Log.e("NorroVio", "Cannot get uuid");
            }
        });
    }
}
