/*
 * Opens download.db at schema version 1 and creates the batch table the first time the database is
 * created.
 */
package com.nortetia.roav.download.store.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "download.db";

    public DownloadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    void createTables(SQLiteDatabase db) {
        BatchDao.createTable(db);
    }

    void dropTables(SQLiteDatabase db) {
        BatchDao.dropTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and then recreates the table, so stored download progress does
        // not survive an upgrade.
        dropTables(db);
        createTables(db);
    }
}
