/*
 * Stores download pieces as rows in a SQLite table named batch, each row holding a key and piece
 * id with its url, start, end and finished values. Writes use parameterised execSQL, and reads use
 * rawQuery with each row mapped back through readBatches. The database helper calls the static
 * methods here to create and drop the table.
 */
package com.nortetia.roav.download.store.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nortetia.roav.download.task.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class BatchDao extends SqliteDao<DownloadInfo> {

    public BatchDao(Context context) {
        super(context);
    }

    /**
     * Starts before the first row and looks up each column by name, so the column order of select
     * * does not matter.
     */
    private List<DownloadInfo> readBatches(Cursor cursor) {
        List<DownloadInfo> infos = new ArrayList<>();
        while (cursor.moveToNext()) {
            DownloadInfo info = new DownloadInfo(cursor.getString(cursor.getColumnIndex("key")),
                    cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getLong(cursor.getColumnIndex("start")),
                    cursor.getLong(cursor.getColumnIndex("end")),
                    cursor.getLong(cursor.getColumnIndex("finished")));
            infos.add(info);
        }
        return infos;
    }

    public static void createTable(SQLiteDatabase db) {
        // _id is the only key, so the same key and id pair can be inserted twice. The columns
        // declared long get SQLite numeric affinity.
        db.execSQL(String.format("create table %s (%s integer primary key autoincrement, " +
                        "%s integer, %s text, %s text, %s long, %s long, %s long)",
                "batch", "_id", "id", "key", "url", "start", "end", "finished"));
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL(String.format("drop table if exists %s", "batch"));
    }

    public void insert(DownloadInfo info) {
        // The key column is filled from the info's file name, so findByKey and the other key
        // filters match on that value.
        getWritableDb().execSQL(String.format("insert into %s(%s,%s,%s,%s,%s,%s) values(?, ?, ?, ?, ?, ?)",
                "batch", "id", "key", "url", "start", "end", "finished"),
                new Object[]{info.getId(), info.getFileName(), info.getUrl(), info.getStart(), info.getEnd(), info.getDownloaded()});
    }

    public void deleteByKey(String key) {
        getWritableDb().execSQL(String.format("delete from %s where %s = ?", "batch", "key"), new Object[]{key});
    }

    public void updateFinished(String key, int id, long finished) {
        getWritableDb().execSQL(String.format("update %s set %s = ? where %s = ? and %s = ? ",
                "batch", "finished", "key", "id"), new Object[]{finished, key, id});
    }

    public boolean exists(String key, int id) {
        Cursor cursor = getReadableDb().rawQuery(String.format("select * from %s where %s = ? and %s = ?",
                "batch", "key", "id"), new String[]{key, String.valueOf(id)});
        // Only whether a first row exists matters. The id is bound as a string, and the integer
        // column's affinity converts it, so "3" matches 3.
        boolean exists = cursor.moveToNext();
        cursor.close();
        return exists;
    }

    public List<DownloadInfo> findByKey(String key) {
        Cursor cursor = getReadableDb().rawQuery(String.format("select * from %s where %s = ?",
                "batch", "key"), new String[]{key});

        // With no matching rows this returns an empty list; the cursor is closed only after all
        // rows are read.
        List<DownloadInfo> infos = readBatches(cursor);

        cursor.close();
        return infos;
    }
}
