/*
 * Base for the app's SQLite tables: subclasses supply the table name and columns, and it builds
 * whole-table listing and clearing on DatabaseManager's shared database.
 */
package com.melvolin.fintech.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvolin.fintech.manager.DatabaseManager;

public abstract class AbstractTable implements DatabaseTable {


    @Override
    public void migrate(SQLiteDatabase db, int oldVersion) {

    }

    @Override
    public void clear() {
        DatabaseManager.getInstance().getWritableDatabase().delete(getTableName(), null, null);
    }

    protected abstract String getTableName();

    protected abstract String[] getProjection();

    protected String getListOrder() {
        return null;
    }

    /**
     * Returns every row unfiltered; with getListOrder returning null, row order is unspecified.
     */
    public Cursor list() {
        return DatabaseManager.getInstance().getReadableDatabase().query(getTableName(), getProjection(), null, null, null, null, getListOrder());
    }

}
