package com.norrovio.lib.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.db.user.properties.UserPropertiesContact;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.model.JsonConventer;
import com.norrovio.model.UserProperties;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;
import com.norrovio.net.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Sends the user properties not yet sent and, once the backend answers 200, marks them sent.
 */
public class SendUserPropertiesAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;

    public SendUserPropertiesAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String uuid = new PreferencesGateway(context).getAmUuid();
        UserPropertiesContact contact = new UserPropertiesContact(context);
        List<UserProperties> notSent = contact.getAllPropertiesNotSend();
        // Nothing is sent without a uuid. An empty list still sends a request with an empty
        // properties array.
        if (!StringTools.hasLength(uuid) || notSent == null) {
            return false;
        }
        AmAppConfig config = new AmAppConfig(context);
        try {
            JSONArray properties = new JSONArray();
            for (UserProperties property : notSent) {
                properties.put(new JSONObject()
                        .put("key", property.getKey())
                        .put("value", property.getValue())
                        .put("type", property.getType()));
            }
            // For example, the device fields plus "requestType": "USER_PROPERTIES" and
            // "properties": [{"key", "value", "type"}, ...].
            JSONObject body = JsonConventer.device(config.getApplicationId(), uuid, config.getVendorId())
                    .put("requestType", Request.RequestType.USER_PROPERTIES.name())
                    .put("properties", properties);
            // Every failure returns before the marking below, so the properties stay unsent and go
            // out with the next send.
            if (!AmNetUtils.postJson(new JsonRequest(config.getEndpoint() + "/tracking/userProperties.json", body.toString()))) {
                return false;
            }
        } catch (JSONException | IOException e) {
            Log.e("NorroVio", "Failed to send user properties", e);
            return false;
        }
        // Only the properties read above are marked. Any stored after that read stay unsent.
        for (UserProperties property : notSent) {
            property.setSend(true);
            contact.persist(property);
        }
        return true;
    }
}
