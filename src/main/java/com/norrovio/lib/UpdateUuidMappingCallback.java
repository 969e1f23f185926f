package com.norrovio.lib;

import android.content.Context;
import android.util.Log;

import com.norrovio.model.UuidMappingProfile;
import com.norrovio.net.RequestCallback;
import com.norrovio.net.Response;

/**
 * Stores the sent mapping profile once the backend has it, so it is only sent again when it
 * changes.
 */
public class UpdateUuidMappingCallback implements RequestCallback {

    private final Context context;
    private final UuidMappingProfile profile;

    public UpdateUuidMappingCallback(Context context, UuidMappingProfile profile) {
        this.context = context;
        this.profile = profile;
    }

    @Override
    public void handleSuccess(Response response) {
        // Stored only on success. After an error the stored profile stays the old one, so the
        // mapping counts as changed and is sent again.
        profile.store(context);
    }

    @Override
    public void handleError(Response response) {
        Log.d("NorroVio", "Uuid mapping not updated");
    }
}
