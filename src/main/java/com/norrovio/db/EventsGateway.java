/*
 * Stores app events in the events table. persist inserts a row from getInsert and writes the new
 * id back to the event, and batchDelete deletes rows by id. The inherited getAllEvents reads all
 * rows ordered by eventTimestamp, newest first. Every operation takes a counted connection from
 * DatabaseManager and releases it. The event type is stored as its enum name and parsed back with
 * valueOf.
 */
package com.norrovio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrovio.model.AbstractEvent;
import com.norrovio.model.Event;
import com.norrovio.net.JsonTools;

import java.util.List;

public class EventsGateway extends AbstractEventsGateway {
    /**
     * The order here differs from the table definition, with timezone at 2 and timestamp at 3. The
     * indexes in createEntity follow this array, not the CREATE TABLE order.
     */
    private static final String[] projection = {
            "_id",
            "simpleId",
            "eventTimezone",
            "eventTimestamp",
            "eventElapsedTime",
            "eventDetails",
            "eventType",
            "eventStep",
            "eventReferrer"
    };
    private static final String DEFAULT_ORDER = "eventTimestamp DESC";

    public EventsGateway(Context context) {
        super(context);
    }

    @Override
    public AbstractEvent persist(AbstractEvent event) {
        SQLiteDatabase db = DatabaseManager.getInstance().openConnection(context).getWritableDatabase();
        try {
            // The cast throws ClassCastException for a non-Event. insert returns -1 when the row
            // is not written, and that becomes the id. The finally block still releases the
            // connection.
            long id = db.insert("events", null, getInsert((Event) event));
            event.setId(id);
        } finally {
            DatabaseManager.getInstance().closeConnection();
        }
        return event;
    }

    @Override
    public boolean batchDelete(List<AbstractEvent> events) {
        // Deletes one row per event by _id. Failures are logged and skipped, so true is returned
        // even if some rows were not deleted.
        SQLiteDatabase db = DatabaseManager.getInstance().openConnection(context).getWritableDatabase();
        try {
            for (AbstractEvent e : events) {
                String selection = "_id =?";
                String[] selectionArgs = {String.valueOf(e.getId())};

                try {
                    db.delete("events", selection, selectionArgs);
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
        // Opens a counted connection that getAllEvents releases in its finally block.
        return DatabaseManager.getInstance().openConnection(context).getReadableDatabase();
    }

    @Override
    protected Cursor getCursor(SQLiteDatabase db) {

        return db.query(
                "events",        // The table to query
                projection,             // The columns to return
                null,               // The columns for the WHERE clause
                null,           // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                DEFAULT_ORDER               // The sort order
        );
    }

    public static ContentValues getInsert(Event event) {
        ContentValues values = new ContentValues();
        values.put("simpleId", event.getSimpleId());
        values.put("eventTimezone", event.getTimeZone());
        values.put("eventTimestamp", event.getTimestamp());
        values.put("eventElapsedTime", event.getElapsedTime());
        values.put("eventDetails", JsonTools.marshallMap(event.getDetails()));
        // The enum name is stored so that createEntity can rebuild the type with valueOf. An
        // unknown stored name makes valueOf throw IllegalArgumentException, which getAllEvents
        // catches and turns into a null result.
        values.put("eventType", event.getEventType().name());
        values.put("eventStep", event.getStep());
        values.put("eventReferrer", event.getReferrer());
        return values;
    }

 @Override
    AbstractEvent createEntity(Cursor c) {
        // Indexes 1 to 8 follow the projection: simpleId, timezone, timestamp, elapsed time,
        // details, type, step and referrer. Column 0, _id, is set afterwards by populateList.
        return new Event(
                c.getString(1),
                c.getString(2),
                c.getLong(3),
                c.getLong(4),
                JsonTools.unmarshallMap(c.getString(5)),
                Event.EventType.valueOf(c.getString(6)),
                c.getInt(7),
                c.getString(8));
    }
}
