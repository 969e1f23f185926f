package com.norrovio.db;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference-counts users of the shared helper so it is only closed when no caller still holds it;
 * each openConnection must be paired with exactly one closeConnection.
 */
public class DatabaseManager {
    private AtomicInteger dbCounter = new AtomicInteger(0);
    private static DatabaseManager singleInstance = null;
    private static DatabaseHelper singleDatabaseHelper ;

    private DatabaseManager() {
    }

    //synchronized to avoid creating two objects from two different threads
    public static synchronized DatabaseManager getInstance() {
        if (singleInstance == null) {
            singleInstance = new DatabaseManager();
        }
        return singleInstance;
    }

    // Counts open connections; the helper is fetched when the first one is opened
    public synchronized DatabaseHelper openConnection(Context context) {
        dbCounter.incrementAndGet();
        // The helper is only re-fetched on the 0 to 1 transition; later callers reuse the cached
        // one.
        if (dbCounter.get() == 1) {
            singleDatabaseHelper = DatabaseHelper.getInstance(context);
        }
        return singleDatabaseHelper;
    }

    // Closes the helper once the last open connection is released
    public synchronized void closeConnection() {
        try {
            dbCounter.decrementAndGet();

            // Uses <= 0 so an extra close still closes the helper, though the count then stays
            // negative and the next open will not reach 1.
            if (dbCounter.get() <= 0 && singleDatabaseHelper != null) {
                singleDatabaseHelper.close();
            }
        } catch (Exception e) {
            Log.e("NorroVio", "Couldn't close connection", e);
        }
    }

}
