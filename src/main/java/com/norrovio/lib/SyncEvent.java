package com.norrovio.lib;

import android.content.Context;
import android.os.AsyncTask;

import com.norrovio.db.EventsGateway;
import com.norrovio.model.AbstractEvent;
import com.norrovio.model.Event;

/**
 * Stores an event until BatchSync sends it.
 */
public class SyncEvent extends AsyncTask<Void, Void, AbstractEvent> {

    private final Context context;
    private final Event event;

    public SyncEvent(Context context, Event event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected AbstractEvent doInBackground(Void... voids) {
        // Only stores the event. BatchSync later sends it with the other events and deletes it
        // after a 200.
        return new EventsGateway(context).persist(event);
    }
}
