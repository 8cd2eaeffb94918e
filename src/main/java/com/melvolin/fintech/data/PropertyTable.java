/*
 * Keeps string key-value properties per user in a three-column property table, exposed as one
 * instance registered with DatabaseManager when the class loads. set first updates an existing
 * userid+key row and inserts only when none matched; get returns the first matching value or a
 * caller default, and remove deletes the pair. The table has no key or unique constraint, so one
 * row per pair holds only while writes go through set.
 */
package com.melvolin.fintech.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.melvolin.fintech.manager.DatabaseManager;
import com.melvolin.fintech.util.Log;

public class PropertyTable extends AbstractTable {
    private final static String TAG = PropertyTable.class.getSimpleName();
    static final String NAME = "property";
    public static String GLOBAL_PROPERTY = "global";
    private final static String[] PROJECTION = new String[]{Fields.USER_ID, Fields.KEY, Fields.VALUE};
    private static final PropertyTable instance = new PropertyTable(DatabaseManager.getInstance());

    static {
        DatabaseManager.getInstance().addTable(instance);
    }

    public static PropertyTable getInstance() {
        return instance;
    }

    private final Object writeLock;
    private final DatabaseManager databaseManager;
    private SQLiteStatement writeStatement;

    private PropertyTable(DatabaseManager dbManager) {
        this.databaseManager = dbManager;
        writeStatement = null;
        writeLock = new Object();
    }

    @Override
    public void create(SQLiteDatabase db) {
        String query = "CREATE TABLE " + NAME + " (" +
                Fields.USER_ID + " TEXT,"
                + Fields.KEY + " TEXT,"
                + Fields.VALUE + " TEXT"
                + ");";
        DatabaseManager.execSQL(db, query);
    }

    @Override
    public void migrate(SQLiteDatabase db, int oldVersion) {
        super.migrate(db, oldVersion);
        Log.d(TAG, "migrate script to version: " + oldVersion);
    }

    /**
     * writeLock inside nests under this method's own monitor and guards the cached insert
     * statement.
     */
    public synchronized void set(String userId, String key, String value) {
        try {
            final SQLiteDatabase db = databaseManager.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(Fields.VALUE, value);

            // set is synchronized, so no other thread can insert the same key between this update
            // and the insert below.
            final int rowCount = db.update(NAME, contentValues, String.format("%s = ? AND %s = ?", Fields.USER_ID, Fields.KEY), new String[]{userId, key});

            // Example: a first set("u","theme","dark") updates 0 rows and inserts; a later
            // set("u","theme","light") updates 1 row and skips the insert.
            if (rowCount == 0) {
                synchronized (writeLock) {
                    if (writeStatement == null) {
                        String SQL = "INSERT OR REPLACE INTO " + NAME
                                + " (" + Fields.USER_ID + ", " + Fields.KEY + ", " + Fields.VALUE + ") VALUES (?, ?, ?);";
                        writeStatement = db.compileStatement(SQL);
                    }

                    // bindString rejects null, so a null value for a new pair throws and the catch
                    // below drops the write.
                    writeStatement.bindString(1, userId);
                    writeStatement.bindString(2, key);
                    writeStatement.bindString(3, value);
                    writeStatement.execute();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String get(String userId, String key) {
        return get(userId, key, null);
    }

    /**
     * Reads only the first matching row; with no match def comes back, e.g. get("u","missing","x")
     * yields "x". The cursor is closed on both paths.
     */
    public String get(String userId, String key, String def) {
        final SQLiteDatabase db = databaseManager.getReadableDatabase();

        final Cursor cursor = db.query(NAME, PROJECTION, String.format("%s = ? AND %s = ?", Fields.USER_ID, Fields.KEY), new String[]{userId, key}, null, null, null, null);

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            // getColumnIndex finds the column because PROJECTION includes Fields.VALUE.
            final String value = cursor.getString(cursor.getColumnIndex(Fields.VALUE));
            cursor.close();
            return value;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return def;
        }
    }

    /**
     * Deletes every row for the pair, duplicates included; the literal column names match
     * Fields.USER_ID and Fields.KEY.
     */
    public void remove(String userId, String key) {
        final SQLiteDatabase db = databaseManager.getWritableDatabase();
        db.delete(NAME, "userid = ? AND key = ?", new String[]{userId, key});
    }

    @Override
    protected String getTableName() {
        return NAME;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    static final class Fields implements BaseColumns {
        public final static String USER_ID = "userid";
        public final static String KEY = "key";
        public final static String VALUE = "value";

        private Fields() {
        }
    }
}
