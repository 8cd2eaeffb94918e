/*
 * Contract for a table: create its schema, migrate from an old version, clear rows.
 */
package com.melvolin.fintech.data;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTable {

    void create(SQLiteDatabase db);

    void migrate(SQLiteDatabase db, int oldVersion);


    void clear();

}
