/*
 * Defines the on-device SQLite schema of three tables (events, CustomEvents and UserProperties)
 * and hands out one shared helper. getInstance creates the helper lazily from the application
 * context. SQLiteOpenHelper calls onCreate for a new database file, and calls onUpgrade or
 * onDowngrade when the stored version differs from 18. Any version change, up or down, drops all
 * three tables and recreates them empty, so every stored row is lost.
 */
package com.norrovio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper singleInstance = null;

    private static final String COMMA_SEP = ",";
    private static final String NUMERIC = " NUMERIC";
    private static final String TEXT_TYPE = " TEXT";
    private static final String LONG_TYPE = " INTEGER";
    private static final String PRIMARY_KEY = " PRIMARY KEY";
    private static final String UNIQUE = " UNIQUE";

    /**
     * Synchronized so that two threads cannot both see null and build two helpers.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (singleInstance == null) {
            singleInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return singleInstance;
    }

    private DatabaseHelper(Context context) {
        // 18 is the schema version passed to SQLiteOpenHelper; changing it triggers onUpgrade or
        // onDowngrade, which wipe all data.
        super(context, "Norrovio.db", null, 18);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_EVENTS);
        db.execSQL(SQL_CREATE_CUSTOM_EVENTS);
        db.execSQL(SQL_CREATE_USER_PROPERTIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_EVENTS);
        db.execSQL(SQL_DELETE_CUSTOM_EVENTS);
        db.execSQL(SQL_DELETE_USER_PROPERTIES);
        // The drops must run first, because the CREATE TABLE statements have no IF NOT EXISTS and
        // would fail on existing tables.
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    private static final String SQL_CREATE_EVENTS =
            "CREATE TABLE events (_id INTEGER PRIMARY KEY,simpleId TEXT,eventTimestamp INTEGER,eventTimezone TEXT,eventElapsedTime INTEGER,eventDetails TEXT,eventType TEXT,eventStep INTEGER,eventReferrer TEXT )";

    private static final String SQL_CREATE_CUSTOM_EVENTS =
            "CREATE TABLE CustomEvents (_id INTEGER PRIMARY KEY,timestamp INTEGER,params TEXT,eventType TEXT,timezone TEXT )";

    private static final String SQL_CREATE_USER_PROPERTIES =
            "CREATE TABLE UserProperties (_id INTEGER PRIMARY KEY,key TEXT UNIQUE,value TEXT,type TEXT,isSend NUMERIC )";

    private static final String SQL_DELETE_EVENTS =
            "DROP TABLE IF EXISTS events";

    private static final String SQL_DELETE_CUSTOM_EVENTS =
            "DROP TABLE IF EXISTS CustomEvents";

    private static final String SQL_DELETE_USER_PROPERTIES =
            "DROP TABLE IF EXISTS UserProperties";

}
