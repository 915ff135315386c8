/*
 * Stores string values in the profile table, keyed by the id column, with a type label per row.
 * open builds a DBHelper and gets the writable database. After that, values can be inserted, read
 * back by id and replaced by id, and close releases the helper.
 */
package com.android.fm.lock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ProfileDBHelper {
    private static final String TAG = ProfileDBHelper.class.getName();
    private static final String KEY_ROWID = "_id";
    private static final String type = "type";
    private static final String value = "value";//建档数据
    private static final String id = "id";//建档数据id

    private static final String TABLE_NAME = "profile";
    /**
     * value and id are not null, so inserting without either fails and insertProfile returns -1.
     */
    public static final String PROFILE_TABLE = "create table if not exists " + TABLE_NAME + " ("
            + KEY_ROWID + " integer primary key autoincrement, " + value + " text not null, " + type + " text , " + id + " text not null" + ");";

    private DBHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    public ProfileDBHelper(Context ctx) {
        this.mCtx = ctx;
    }

    public ProfileDBHelper open() throws SQLException {
        mDbHelper = new DBHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * rowId is matched against the id column, not _id; returns the value of the first match, or
     * null when none matches.
     */
    public String queryValueById(String rowId) {
        String data = null;
        Cursor mCursor = mDb.query(TABLE_NAME, new String[]{KEY_ROWID, id, value,
                        type}, id + "=?", new String[]{rowId}, null, null, null
        );
        if (mCursor != null) {
            if (mCursor.moveToNext()) {
                data = mCursor.getString(mCursor.getColumnIndex(value));
            }
            // 记得关闭游标
            mCursor.close();
        }
        return data;
    }

    /**
     * Adds a row without checking for an existing id, so duplicates are possible and
     * queryValueById then returns only one of them.
     */
    public long insertProfile(String mvalue, String mtype, String mid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(value, mvalue);
        initialValues.put(type, mtype);
        initialValues.put(id, mid);
        return mDb.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Replaces value on every row with this id and returns false when none exists; it never
     * inserts.
     */
    public boolean updateProfile(String mid, String mvalue) {
        ContentValues args = new ContentValues();
        args.put(value, mvalue);
        return mDb.update(TABLE_NAME, args, id + " = ?", new String[]{String.valueOf(mid)}) > 0;
    }

}
