package com.norrovio.lib;

import android.content.Context;
import android.os.AsyncTask;

import com.norrovio.db.CustomEventsGateway;
import com.norrovio.model.AbstractEvent;
import com.norrovio.model.CustomEvent;

/**
 * Stores a custom event until BatchSync sends it.
 */
public class SyncCustomEvent extends AsyncTask<Void, Void, AbstractEvent> {

    private final Context context;
    private final CustomEvent customEvent;

    public SyncCustomEvent(Context context, CustomEvent customEvent) {
        this.context = context;
        this.customEvent = customEvent;
    }

    @Override
    protected AbstractEvent doInBackground(Void... voids) {
        // Runs off the main thread. BatchSync sends the event later in the custom events batch,
        // not in the plain events batch.
        return new CustomEventsGateway(context).persist(customEvent);
    }
}
