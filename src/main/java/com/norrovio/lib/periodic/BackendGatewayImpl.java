package com.norrovio.lib.periodic;

import android.content.Context;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;
import com.norrovio.net.RequestCallback;
import com.norrovio.net.RequestDto;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Implementation of BackendGateway which is responsible for sending request to the backend.
 */
class BackendGatewayImpl implements BackendGateway {

    private Context context;

    /**
     * The context is kept for reading preferences and config on every request.
     */
    public BackendGatewayImpl(Context context) {
        this.context = context;
    }

    @Override
    public void sendGet(RequestDto requestDto, RequestCallback callback) {
        PreferencesGateway preferencesGateway = new PreferencesGateway(context);
        String uuid = preferencesGateway.getAmUuid();
        // Only a null uuid blocks the request; an empty string is still sent. No callback is
        // invoked when the request is skipped.
        if (uuid == null) {
            return;
        }
        String endpoint = new AmAppConfig(context).getEndpoint();
        // The list is copied so appending the uuid does not change the params held by the
        // RequestDto.
        List<Pair> params = new ArrayList<>(requestDto.getParams());
        params.add(new Pair("uuid", uuid));
        Request request = AmNetUtils.createRequest(
                "GET", endpoint + requestDto.getUrl(),
                requestDto.getRequestType(), params);
        // A null request from createRequest is dropped silently, without calling the callback.
        if (request != null) {
            AmNetUtils.asyncGet(request, callback);
        }
    }
}
