/*
 * Base DAO that builds its own open helper for each instance and hands out writable or readable
 * databases from it.
 */
package com.nortetia.roav.download.store.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class SqliteDao<T> {
    private DownloadDbHelper helper;

    public SqliteDao(Context context) {
        helper = new DownloadDbHelper(context);
    }

    protected SQLiteDatabase getWritableDb() {
        return helper.getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDb() {
        return helper.getReadableDatabase();
    }
}
