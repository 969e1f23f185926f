package com.norrovio.lib.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.db.AbstractEventsGateway;
import com.norrovio.db.CustomEventsGateway;
import com.norrovio.db.EventsGateway;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.BatchJsonFactory;
import com.norrovio.model.AbstractEvent;
import com.norrovio.model.CustomEvent;
import com.norrovio.model.Event;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;
import com.norrovio.net.Request;

import java.util.List;

/**
 * Sends the stored events, then the stored custom events, each as one batch; a batch the backend
 * accepts with 200 is deleted, any other outcome keeps it for the next sync.
 */
public class BatchSync extends AsyncTask<Request, Void, Void> {

    private final Context context;

    public BatchSync(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Request... requests) {
        // Events go first, then custom events. Each batch has its own try, so a failure in one
        // does not stop the other.
        sync(new EventsGateway(context), Event.class);
        sync(new CustomEventsGateway(context), CustomEvent.class);
        return null;
    }

    private void sync(AbstractEventsGateway gateway, Class<?> forWhat) {
        List<AbstractEvent> events = gateway.getAllEvents();
        // Null or empty: no request is sent.
        if (events == null || events.isEmpty()) {
            return;
        }
        try {
            String json = BatchJsonFactory.createJson(context, events, forWhat);
            // A null JSON, a non-200 answer or an exception keeps the events, and they are sent
            // again with the next sync.
            if (json != null && AmNetUtils.postJson(new JsonRequest(new AmAppConfig(context).getEndpoint() + "/tracking/batch.json", json))) {
                gateway.batchDelete(events);
            }
        } catch (Exception e) {
            Log.e("NorroVio", "Batch sync failed", e);
        }
    }
}
