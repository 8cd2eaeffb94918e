/*
 * Stores message records (user id, push type, title, text, sound, badge, image, click target,
 * endpoint JSON, notification id, timestamp) in the inboxhistory table through one process-wide
 * instance. Loading the class builds that instance and registers it with DatabaseManager, which is
 * then able to call create or migrate on it. add writes one row through an insert statement
 * compiled on first use, while get, list and the delete methods read or remove rows by id or user.
 * add and the deletes share writeLock, so two threads never interleave binds on the cached
 * statement.
 */
package com.melvolin.fintech.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.melvolin.fintech.manager.DatabaseManager;
import com.melvolin.fintech.util.Log;

import org.json.JSONObject;

public class InboxTable extends AbstractTable {
    private final static String TAG = InboxTable.class.getSimpleName();

    static final String NAME = "inboxhistory";

    private final static String[] PROJECTION = new String[]{Fields.ID,
            Fields.USER_ID,
            Fields.PUSH_TYPE,
            Fields.TIMESTAMP,
            Fields.SOUND,
            Fields.BADGE,
            Fields.TITLE,
            Fields.MESSAGE,
            Fields.IMAGE,
            Fields.CLICK,
            Fields.ENDPOINT,
            Fields.NOTIF_ID};

    /**
     * Initialized before the static block below, since static initializers run in textual order,
     * so registration always receives a non-null instance.
     */
    private static final InboxTable instance = new InboxTable(DatabaseManager.getInstance());

    static {
        DatabaseManager.getInstance().addTable(instance);
    }

    public static InboxTable getInstance() {
        return instance;
    }

    private final Object writeLock;
    private final DatabaseManager databaseManager;
    /**
     * Compiled on the first add and reused afterwards; only touched while holding writeLock.
     */
    private SQLiteStatement writeStatement;

    private InboxTable(DatabaseManager dbManager) {
        this.databaseManager = dbManager;
        writeStatement = null;
        writeLock = new Object();
    }

    @Override
    public void create(SQLiteDatabase db) {

        String query = "CREATE TABLE " + NAME + " (" +
                Fields.ID + " INTEGER" + " PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + Fields.USER_ID + " TEXT,"
                + Fields.PUSH_TYPE + " INTEGER,"
                + Fields.TIMESTAMP + " INTEGER,"
                + Fields.SOUND + " BOOLEAN,"
                + Fields.BADGE + " TEXT,"
                + Fields.TITLE + " TEXT,"
                + Fields.MESSAGE + " TEXT,"
                + Fields.IMAGE + " TEXT,"
                + Fields.ENDPOINT + " TEXT,"
                + Fields.NOTIF_ID + " INTEGER,"
                + Fields.CLICK + " TEXT"
                + ");";

        DatabaseManager.execSQL(db, query);
    }

    @Override
    public void migrate(SQLiteDatabase db, int oldVersion) {
        super.migrate(db, oldVersion);
        Log.d(TAG, "migrate script to version: " + oldVersion);

        // Only an upgrade from version 2 creates this table; any other old version leaves the
        // schema unchanged here.
        if (oldVersion == 2) {
            Log.d(TAG, "create");
            create(db);
        }

    }

    /**
     * The id column is not supplied, so AUTOINCREMENT assigns a fresh one and each successful call
     * adds a new row rather than replacing one.
     */
    public void add(String userId, int pushType,
                    String title, String message,
                    boolean sound, String badge,
                    String image, String click,
                    long timestamp,
                    JSONObject endpoint, int notifId) {
        try {
            SQLiteDatabase db = databaseManager.getWritableDatabase();

            synchronized (writeLock) {
                // Compiling needs a database handle, so it happens lazily inside the lock instead
                // of in the constructor.
                if (writeStatement == null) {
                    String SQL = "INSERT OR REPLACE INTO " + NAME
                            + " (" + Fields.USER_ID + ", " + Fields.PUSH_TYPE + ", " +
                            Fields.TITLE + ", " + Fields.MESSAGE + ", " + Fields.SOUND + ", " + Fields.BADGE + ", " + Fields.IMAGE + ", " + Fields.CLICK + ", " + Fields.ENDPOINT + ", " + Fields.NOTIF_ID + ", " + Fields.TIMESTAMP + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
                    writeStatement = db.compileStatement(SQL);
                }

                // Indexes are 1-based and follow the INSERT column list, not the CREATE order;
                // Android's bindString rejects null, so userId, title, message and badge must be
                // non-null or the write ends in the catch below.
                writeStatement.bindString(1, userId);
                writeStatement.bindLong(2, pushType);
                writeStatement.bindString(3, title);
                writeStatement.bindString(4, message);
                // SQLite has no real boolean type, so sound is stored as 1 or 0.
                writeStatement.bindLong(5, sound ? 1 : 0);
                writeStatement.bindString(6, badge);

                if (image != null)
                    writeStatement.bindString(7, image);
                else
                    writeStatement.bindNull(7);

                if (click != null)
                    writeStatement.bindString(8, click);
                else
                    writeStatement.bindNull(8);

                // The endpoint JSON is stored as its serialized text.
                if (endpoint != null)
                    writeStatement.bindString(9, endpoint.toString());
                else
                    writeStatement.bindNull(9);

                writeStatement.bindLong(10, notifId);
                writeStatement.bindLong(11, timestamp);

                writeStatement.execute();

                Log.d(TAG, "inbox insert -- userid: " + userId + " title: " + title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown id yields an empty cursor; the caller owns the cursor and must close it.
     */
    public Cursor get(int messageId) {
        String selection = Fields.ID + " = ?";
        final SQLiteDatabase db = databaseManager.getReadableDatabase();
        return db.query(NAME, PROJECTION, selection, new String[]{String.valueOf(messageId)}, null, null, null);
    }

    /**
     * Filters by user id with no ordering; the caller must close the returned cursor.
     */
    public Cursor list(String userId) {
        String selection = Fields.USER_ID + " = ?";
        final SQLiteDatabase db = databaseManager.getReadableDatabase();
        return db.query(NAME, PROJECTION, selection, new String[]{userId}, null, null, null);
    }

    public int deleteById(int messageId) {
        synchronized (writeLock) {
            // Concatenation is possible because messageId is an int; the return value counts rows
            // removed, 0 when the id is absent.
            String whereClause = Fields.ID + "=" + messageId;
            return databaseManager.getWritableDatabase().delete(NAME, whereClause, null);
        }
    }

    public void deleteByUserId(String userId) {
        synchronized (writeLock) {
            final SQLiteDatabase db = databaseManager.getWritableDatabase();
            if (userId == null) {
                // comparing with NULL matches no row
                return;
            }
            String whereClause = Fields.USER_ID + " = ?";
            db.delete(NAME, whereClause, new String[]{userId});
        }
    }


    protected String getTableName() {
        return NAME;
    }

    protected String[] getProjection() {
        return PROJECTION;
    }

    /**
     * Implementing BaseColumns also brings _ID and _COUNT, but this table's key column is id, not
     * _id.
     */
    public static final class Fields implements BaseColumns {
        public final static String ID = "id";
        public final static String USER_ID = "userid";
        public final static String PUSH_TYPE = "pushtype";
        public final static String TITLE = "title";
        public final static String MESSAGE = "message";
        public final static String SOUND = "sound";
        public final static String IMAGE = "image";
        public final static String BADGE = "badge";
        public final static String CLICK = "click";
        public final static String TIMESTAMP = "timestamp";
        public final static String NOTIF_ID = "notifid";
        public final static String ENDPOINT = "endpoint";


        private Fields() {
        }
    }

}
