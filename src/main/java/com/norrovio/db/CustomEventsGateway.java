/*
 * Stores custom events in the CustomEvents table. persist writes one row built by getInsert and
 * stores the generated row id on the event, and batchDelete removes rows by id. The inherited
 * getAllEvents reads rows newest first through getCursor and createEntity. Each operation opens
 * and then releases a counted connection from DatabaseManager. Params maps are written with
 * JsonTools.marshallMap and read back with unmarshallMap.
 */
package com.norrovio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrovio.model.AbstractEvent;
import com.norrovio.model.CustomEvent;
import com.norrovio.net.JsonTools;

import java.util.List;

public class CustomEventsGateway extends AbstractEventsGateway {
    private static final String[] projection;
    private static final String DEFAULT_ORDER = "timestamp DESC";

    static {
        // This order fixes the indexes createEntity reads: 0 _id (used by populateList), 1
        // timestamp, 2 params, 3 eventType and 4 timezone.
        projection = new String[]{"_id", "timestamp", "params", "eventType", "timezone"};
    }

    public CustomEventsGateway(Context context) {
        super(context);
    }

    @Override
    public AbstractEvent persist(AbstractEvent abstractEvent) {
        SQLiteDatabase db = DatabaseManager.getInstance().openConnection(context).getWritableDatabase();
        // The cast throws ClassCastException for any other event type. insert returns the new row
        // id, or -1 if the row was not written, and that value becomes the event's id.
        long id = db.insert("CustomEvents", null, getInsert((CustomEvent) abstractEvent));
        abstractEvent.setId(id);
        DatabaseManager.getInstance().closeConnection();
        return abstractEvent;
    }

    @Override
    public boolean batchDelete(List<AbstractEvent> events) {
        SQLiteDatabase db = DatabaseManager.getInstance().openConnection(context).getWritableDatabase();
        try {
            for (AbstractEvent e : events) {
                String selection = "_id =?";
                String[] selectionArgs = {String.valueOf(e.getId())};

                try {
                    db.delete("CustomEvents", selection, selectionArgs);
                } catch (Exception ex) {
                    Log.d("NorroVio", "Could not delete event with id " + e.getId() + " due to " + ex.getMessage());
                }
            }
        } finally {
            DatabaseManager.getInstance().closeConnection();
        }
        return true;
    }

    @Override
    protected SQLiteDatabase getDb() {
        return DatabaseManager.getInstance().openConnection(context).getReadableDatabase();
    }

    @Override
    protected AbstractEvent createEntity(Cursor c) {
        return new CustomEvent(
                c.getLong(1),
                JsonTools.unmarshallMap(c.getString(2)),
                c.getString(3),
                c.getString(4));
    }

    @Override
    protected Cursor getCursor(SQLiteDatabase db) {
        return db.query(
                "CustomEvents",        // The table to query
                projection,             // The columns to return
                null,               // The columns for the WHERE clause
                null,           // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                DEFAULT_ORDER               // The sort order
        );
    }

    /**
     * _id is left out, so SQLite assigns it as the INTEGER PRIMARY KEY.
     */
    public static ContentValues getInsert(CustomEvent event) {
        ContentValues values = new ContentValues();
        values.put("timestamp", event.getTimestamp());
        values.put("params", JsonTools.marshallMap(event.getParams()));
        values.put("eventType", event.getEventType());
        values.put("timezone",event.getTimezone());

        return values;
    }
}
