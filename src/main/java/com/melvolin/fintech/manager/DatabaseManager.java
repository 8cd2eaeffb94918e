package com.melvolin.fintech.manager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.data.DatabaseTable;
import com.melvolin.fintech.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database. Tables register themselves with addTable when their class loads;
 * the Application loads them all before the database is first opened.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String TAG = DatabaseManager.class.getSimpleName();
    private static final String DATABASE_NAME = "fintech.db";
    private static final int DATABASE_VERSION = 3;

    private static DatabaseManager instance;

    private final List<DatabaseTable> tables = new ArrayList<>();

    private DatabaseManager() {
        super(Application.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public void addTable(DatabaseTable table) {
        tables.add(table);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DatabaseTable table : tables) {
            table.create(db);
        }
    }

    /**
     * Each table migrates one version step at a time, from the old version up to the current one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion; version < newVersion; version++) {
            for (DatabaseTable table : tables) {
                table.migrate(db, version);
            }
        }
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        Log.d(TAG, sql);
        db.execSQL(sql);
    }
}
