/*
 * Reads every stored event of one kind into model objects. getAllEvents opens a connection through
 * the subclass's getDb and queries with getCursor, then populateList turns each row into an entity
 * via createEntity. Subclasses also supply persist and batchDelete, each of which opens and
 * releases its own counted connection.
 */
package com.norrovio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrovio.model.AbstractEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEventsGateway {

    protected Context context;

    public abstract boolean batchDelete(List<AbstractEvent> events);

    public abstract AbstractEvent persist(AbstractEvent event);

    abstract Cursor getCursor(SQLiteDatabase db);

    abstract AbstractEvent createEntity(Cursor c);

    abstract SQLiteDatabase getDb();

    public AbstractEventsGateway(Context context) {
        this.context = context;
    }

    /**
     * The connection opened by getDb is released by the closeConnection in finally; any exception
     * is logged and the method returns null instead of a list.
     */
    public List<AbstractEvent> getAllEvents() {
        SQLiteDatabase db = getDb();
        Cursor c = null;
        try {
            c = getCursor(db);
            c.moveToFirst();
            return populateList(c);
        } catch (Exception e) {
            Log.d("NorroVio", "getAllEvents failed ", e);
        } finally {
            if (c != null) {
                c.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
        return null;
    }

    protected List<AbstractEvent> populateList(Cursor c) {
        List<AbstractEvent> events = new ArrayList<>();
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs and
        // an empty list is returned.
        while (!c.isAfterLast()) {
            AbstractEvent event = createEntity(c);
            // The id is always read from column 0, so each getCursor projection must list _id
            // first.
            event.setId(c.getLong(0));
            events.add(event);
            c.moveToNext();
        }
        return events;
    }
}
