/*
 * Reads and writes user property rows (key, value, type and a sent flag) in an SQLite table
 * through the shared DatabaseManager connection. Each public method opens the connection itself,
 * readable through getDb or writable for persist and batchDelete, and calls closeConnection when
 * done, so callers never hold a database. Query methods build UserProperties objects through
 * populateList and createEntity, which read columns by position in the order of projection.
 * Lookups that find nothing or fail mostly return null rather than throwing, and failures are only
 * logged.
 */
package com.norrovio.db.user.properties;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.norrovio.db.DatabaseManager;
import com.norrovio.model.CustomEventDetailType;
import com.norrovio.model.PropertyType;
import com.norrovio.model.UserProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * This class describe a class of data base contract about UserProperties table
 * In a consistent way, along with the schema classes represents the contract of the SQLite database
 * This class has list of column of this table
 */
public final class UserPropertiesContact {
    /**
     * Context used only to open the DatabaseManager connection; each database call here depends on
     * it.
     */
    protected Context context;

    public UserPropertiesContact(Context context) {
        this.context = context;
    }

    // User properties
    public static abstract class UserPropertiesEntry implements BaseColumns {
        /**
         * Extending BaseColumns supplies _ID as the row id column; persist writes that id too, so
         * an object's id decides which row a replace hits.
         */
        public static final String TABLE_NAME = "UserProperties";
        public static final String COLUMN_NAME_ENTRY_PROPERTY_KEY = "key";
        public static final String COLUMN_NAME_ENTRY_PROPERTY_VALUE = "value";
        public static final String COLUMN_NAME_ENTRY_PROPERTY_TYPE = "type";
        public static final String COLUMN_NAME_ENTRY_PROPERTY_IS_SEND = "isSend";
    }

    /**
     * This order is what createEntity and populateList rely on: index 0 id, 1 key, 2 value, 3
     * type, 4 sent flag.
     */
    private static final String[] projection = {
            UserPropertiesEntry._ID,
            UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_KEY,
            UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_VALUE,
            UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_TYPE,
            UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_IS_SEND
    };

    /**
     * Sorts getAllProperties by key, ascending.
     */
    private static final String DEFAULT_ORDER = UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_KEY + " ASC";

    /**
     * Opens a readable handle; the caller must call closeConnection afterwards, as each query
     * method here does in finally.
     */
    protected SQLiteDatabase getDb() {
        return DatabaseManager.getInstance().openConnection(context).getReadableDatabase();
    }

    /**
     * With CONFLICT_REPLACE a row that conflicts is removed and the new one inserted; the returned
     * row id is then stored on the object, and insertWithOnConflict returns -1 on failure, which
     * is stored as the id.
     */
    public UserProperties persist(UserProperties userProperties) {
        SQLiteDatabase db = DatabaseManager.getInstance().openConnection(context).getWritableDatabase();
        long id = db.insertWithOnConflict(UserPropertiesEntry.TABLE_NAME, null, getInsert(userProperties), SQLiteDatabase.CONFLICT_REPLACE);
        userProperties.setId(id);
        DatabaseManager.getInstance().closeConnection();
        return userProperties;
    }

    /**
     * Maps every field, including id and the sent flag, to its column; SQLite keeps the boolean as
     * 0 or 1, which is what getAllPropertiesNotSend filters on.
     */
    public static ContentValues getInsert(UserProperties up) {
        ContentValues values = new ContentValues();
        values.put(UserPropertiesEntry._ID, up.getId());
        values.put(UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_KEY, up.getKey());
        values.put(UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_VALUE, up.getValue());
        values.put(UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_TYPE, up.getType());
        values.put(UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_IS_SEND, up.isSend());
        return values;
    }

    /**
     * Unfiltered query over all rows in projection order.
     */
    protected Cursor getCursor(SQLiteDatabase db) {
        return db.query(UserPropertiesEntry.TABLE_NAME, projection, null, null, null, null, DEFAULT_ORDER);
    }

    /**
     * Checks that the table itself exists in sqlite_master, not that it holds rows; an empty table
     * still yields true, and any query failure yields false.
     */
    public boolean isUserPropertyExist() {
        SQLiteDatabase db = getDb();
        Cursor cursor = null;
        boolean isExist = true;
        String noPropertiesTableStatement = "SELECT name FROM sqlite_master WHERE type='table' AND " +
                "name='" + UserPropertiesEntry.TABLE_NAME + "'";
        try {
            cursor = db.rawQuery(noPropertiesTableStatement, new String[]{});
            int propertiesCount = cursor.getCount();

            if (propertiesCount > 0) {
                isExist = true;
            } else {
                isExist = false;
            }
        } catch (Exception e) {
            Log.d("NorroVio", "isUserPropertyExist failed ", e);
            isExist = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
        return isExist;
    }

    /**
     * Returns null when no row has the key or the query fails.
     */
    public PropertyType getUserPropertyValueType(String key) {
        SQLiteDatabase db = getDb();
        Cursor cursor = null;
        String value = "";
        String type = "";
        try {
            // The key is bound as a parameter; if several rows share a key only the first is read.
            String selectStatement = "SELECT value, type FROM " + UserPropertiesEntry.TABLE_NAME + " WHERE key=?";
            cursor = db.rawQuery(selectStatement, new String[]{key});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex(UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_VALUE));
                type = cursor.getString(cursor.getColumnIndex(UserPropertiesEntry.COLUMN_NAME_ENTRY_PROPERTY_TYPE));
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d("NorroVio", "getUserPropertyValue failed ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
        // Runs after finally has closed the cursor; the stored type is upper-cased before the enum
        // lookup, so a type naming no CustomEventDetailType constant throws
        // IllegalArgumentException to the caller instead of returning null.
        return new PropertyType(value, CustomEventDetailType.valueOf(type.toUpperCase()));
    }

    /**
     * Returns the first row for the key, or null if none matches or the query fails.
     */
    public UserProperties getUserProperty(String key) {
        UserProperties userProperties = null;
        Cursor cursor = null;
        SQLiteDatabase db = getDb();
        try {
            // SELECT * returns columns in table order, and createEntity reads by position, so the
            // table's first four columns must be id, key, value and type.
            String selectStatement = "SELECT * FROM " + UserPropertiesEntry.TABLE_NAME + " WHERE key=?";
            cursor = db.rawQuery(selectStatement, new String[]{key});

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                userProperties = createEntity(cursor);
                // createEntity does not read the id, so it is copied from column 0 here.
                userProperties.setId(cursor.getLong(0));

            }
        } catch (Exception e) {
            Log.d("NorroVio", "getAllProperties failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
        return userProperties;
    }

    /**
     * Returns an empty list when the table has no rows, since populateList stops at once on an
     * empty cursor, and null only when the query throws.
     */
    public List<UserProperties> getAllProperties() {
        SQLiteDatabase db = getDb();
        Cursor cursor = null;
        try {
            cursor = getCursor(db);
            // populateList expects the cursor to be on the first row already.
            cursor.moveToFirst();
            return populateList(cursor);
        } catch (Exception e) {
            Log.d("NorroVio", "getAllProperties failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
        return null;
    }

    /**
     * Unlike getAllProperties, returns null both when no row is unsent and when the query fails,
     * so callers must check for null before iterating.
     */
    public List<UserProperties> getAllPropertiesNotSend() {
        SQLiteDatabase db = getDb();
        Cursor cursor = null;
        try {
            String selectStatement = "SELECT * FROM " + UserPropertiesEntry.TABLE_NAME + " WHERE isSend=?";
            // The sent flag is compared with the text "0", matching rows whose flag was stored as
            // false.
            cursor = db.rawQuery(selectStatement, new String[]{"0"});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return populateList(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d("NorroVio", "getAllProperties failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeConnection();
        }
        return null;
    }

    /**
     * Walks from the cursor's current row to the end, so it must start on the first row; each
     * entity gets its id from column 0.
     */
    protected List<UserProperties> populateList(Cursor cursor) {
        List<UserProperties> result = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            UserProperties entity = createEntity(cursor);
            entity.setId(cursor.getLong(0));
            result.add(entity);
            cursor.moveToNext();
        }
        return result;
    }

    /**
     * Reads key, value and type by index 1 to 3; the id and the sent flag are not read here.
     */
    protected UserProperties createEntity(Cursor cursor) {
        String key = cursor.getString(1);
        String value = cursor.getString(2);
        String type = cursor.getString(3);
        return new UserProperties(key, value, type);
    }

    /**
     * Deletes each listed property by id in its own try, so one failing delete is logged and the
     * rest still run; true is returned whenever the method returns.
     */
    public boolean batchDelete(List<UserProperties> upList) {
        SQLiteDatabase db = DatabaseManager.getInstance().openConnection(context).getWritableDatabase();
        try {
            for (UserProperties up : upList) {
                String[] selectionArgs = {String.valueOf(up.getId())};
                try {
                    db.delete(UserPropertiesEntry.TABLE_NAME, UserPropertiesEntry._ID + " =?", selectionArgs);
                } catch (Exception e) {
                    Log.d("NorroVio", "Could not delete user property with id " + up.getId() + " due to " + e.getMessage());
                }
            }
        } finally {
            DatabaseManager.getInstance().closeConnection();
        }
        return true;
    }
}
