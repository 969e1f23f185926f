package com.norrovio.lib.periodic;

import android.content.Context;

import com.norrovio.lib.UpdateUuidMappingCallback;
import com.norrovio.model.UuidMappingProfile;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;
import com.norrovio.net.RequestDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * Utility class responsible for detecting change in UUID mapping values and updating on server side.
 */
class PeriodicUuidMappingUpdate {

    private BackendGateway backendGateway;

    public PeriodicUuidMappingUpdate(BackendGateway backendGateway) {
        this.backendGateway = backendGateway;
    }

    /**
     * Sends the current mapping only when it differs from the stored one; a null stored profile is
     * passed to equals.
     */
    public void execute(Context context) {
        UuidMappingProfile stored = UuidMappingProfile.read(context);
        UuidMappingProfile discovered = new UuidMappingProfile(context);
        if(!discovered.equals(stored)) {
            sendToEndpoint(discovered, context);
        }
    }

    private void sendToEndpoint(UuidMappingProfile discovered, Context context) {
        List<Pair> params = prepareParams(discovered.toParams());
        RequestDto requestDto = new RequestDto("/tracking/updateUuidMapping.json",
                Request.RequestType.UPDATE_MAPPING, params);
        // The stored profile is not updated here; UpdateUuidMappingCallback receives the
        // discovered profile for that.
        backendGateway.sendGet(requestDto, new UpdateUuidMappingCallback(context, discovered));
    }

    /**
     * Map order carries into the request parameters; keys are unique, so no duplicates are
     * produced.
     */
    private List<Pair> prepareParams(Map<String, String> params) {
        List<Pair> requestParams = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.add(new Pair(entry.getKey(), entry.getValue()));
        }
        return requestParams;
    }
}
