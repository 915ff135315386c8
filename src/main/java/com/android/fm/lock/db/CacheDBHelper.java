/*
 * Wraps the cache133 SQLite table, mapping its rows to and from CacheVo objects. Rows are keyed by
 * the pair of id and type columns, and some queries also filter on isclick. Nothing enforces that
 * the pair is unique, so single lookups take the first match. open must run before any other
 * method, because it sets mDbHelper and mDb. List queries sort by view_times ascending, so the
 * least viewed entries come first.
 */
package com.android.fm.lock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CacheDBHelper {
    private static final String TAG = CacheDBHelper.class.getName();
    private static final String KEY_ROWID = "_id";
    /**
     * Each of these constants is the SQL column name, spelled the same as the CacheVo field it is
     * copied to or from.
     */
    private static final String id = "id";
    private static final String img_url = "img_url";
    private static final String title = "title";
    private static final String website = "website";
    private static final String view_times = "view_times";
    private static final String isclick = "isclick";
    private static final String type = "type";
    private static final String cash = "cash";

    private static final String TABLE_NAME = "cache133";
    /**
     * Uses if not exists because DBHelper runs it both when the database is created and on every
     * version upgrade; img_url, title and id are not null, so an insert missing any of them fails.
     */
    public static final String CACHE_TABLE = "create table if not exists " + TABLE_NAME + " ("
            + KEY_ROWID + " integer primary key autoincrement, " + img_url + " text not null, " + title
            + " text not null, " + website + " text , " + type + " text , " + cash
            + " text , " + view_times + " int , " + isclick + " text , " + id + " text not null" + ");";

    private DBHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    public CacheDBHelper(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Opens or creates the shared database through DBHelper, which may run onCreate or onUpgrade
     * first; returning this lets a caller write new CacheDBHelper(ctx).open().
     */
    public CacheDBHelper open() throws SQLException {
        mDbHelper = new DBHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the DBHelper made by open, so open must have run first.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Returns the first row whose id and type both equal the arguments, or null when none matches;
     * with no ordering given, SQLite decides which duplicate comes first. _id is selected but not
     * copied, so the result's _id stays 0.
     */
    public CacheVo queryCacheById(String mid, String mtype) {
        CacheVo cacheVo = new CacheVo();
        Cursor mCursor = mDb.query(TABLE_NAME, new String[] { KEY_ROWID, id,
                        img_url, title, cash, website, type, view_times, isclick },
                id + "=? and  " + type + "=?", new String[] { mid, mtype }, null, null, null
        );

        if (mCursor != null) {
            if (mCursor.moveToNext()) {
                cacheVo.id = mCursor.getString(mCursor.getColumnIndex(id));
                cacheVo.img_url = mCursor.getString(mCursor.getColumnIndex(img_url));
                cacheVo.title = mCursor.getString(mCursor.getColumnIndex(title));
                cacheVo.cash = mCursor.getString(mCursor.getColumnIndex(cash));
                cacheVo.website = mCursor.getString(mCursor.getColumnIndex(website));
                cacheVo.type = mCursor.getString(mCursor.getColumnIndex(type));
                cacheVo.view_times = mCursor.getInt(mCursor.getColumnIndex(view_times));
                cacheVo.isclick = mCursor.getString(mCursor.getColumnIndex(isclick));
            } else {
                cacheVo = null;
            }
            // 记得关闭游标
            mCursor.close();
        } else {
            cacheVo = null;
        }
        return cacheVo;
    }

    /**
     * Same lookup as the two-argument form, but category must also equal the isclick column, so a
     * row with matching id and type but a different isclick gives null.
     */
    public CacheVo queryCacheById(String mid, String mtype, String category) {
        CacheVo cacheVo = new CacheVo();
        Cursor mCursor = mDb.query(TABLE_NAME, new String[]{KEY_ROWID, id,
                        img_url, title, cash, website, type, view_times, isclick},
                id + "=? and  " + type + "=? and " + isclick + "=?", new String[]{mid, mtype, category}, null, null, null
        );

        if (mCursor != null) {
            if (mCursor.moveToNext()) {
                cacheVo.id = mCursor.getString(mCursor.getColumnIndex(id));
                cacheVo.img_url = mCursor.getString(mCursor.getColumnIndex(img_url));
                cacheVo.title = mCursor.getString(mCursor.getColumnIndex(title));
                cacheVo.cash = mCursor.getString(mCursor.getColumnIndex(cash));
                cacheVo.website = mCursor.getString(mCursor.getColumnIndex(website));
                cacheVo.type = mCursor.getString(mCursor.getColumnIndex(type));
                cacheVo.view_times = mCursor.getInt(mCursor.getColumnIndex(view_times));
                cacheVo.isclick = mCursor.getString(mCursor.getColumnIndex(isclick));
            } else {
                cacheVo = null;
            }
            // 记得关闭游标
            mCursor.close();
        } else {
            cacheVo = null;
        }
        return cacheVo;
    }

    /**
     * Stores every CacheVo field except _id and date; SQLite assigns _id. Returns the new row id,
     * or -1 when the insert fails, for instance when img_url, title or id is null. There is no
     * check for an existing id and type, so two calls make two rows.
     */
    public long insertCaches(CacheVo cacheVo) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(img_url, cacheVo.img_url);
        initialValues.put(title, cacheVo.title);
        initialValues.put(cash, cacheVo.cash);
        initialValues.put(website, cacheVo.website);
        initialValues.put(view_times, cacheVo.view_times);
        initialValues.put(isclick, cacheVo.isclick);
        initialValues.put(type, cacheVo.type);
        initialValues.put(id, cacheVo.id);
        return mDb.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Overwrites view_times, img_url, website, title and cash on every row with this id and type,
     * leaving id, type and isclick alone; returns false when no row matches, and nothing is
     * created.
     */
    public boolean updateCacheViewTimes(String mid, String mtype, int view_value, String mimg_url, String mwebsite,
                                        String mtitle, String mcash) {
        ContentValues args = new ContentValues();
        args.put(view_times, view_value);
        args.put(img_url, mimg_url);
        args.put(website, mwebsite);
        args.put(title, mtitle);
        args.put(cash, mcash);
        return mDb.update(TABLE_NAME, args, id + " = ? and " + type + " = ?",
                new String[]{String.valueOf(mid), String.valueOf(mtype)}) > 0;
    }

    /**
     * Sets only view_times on every row with this id and type; passing 3 for a row at 2 stores 3,
     * it does not add. Returns false when no row matches.
     */
    public boolean updateCacheViewTimes(String mid, String mtype, int view_value) {
        ContentValues args = new ContentValues();
        args.put(view_times, view_value);
        return mDb.update(TABLE_NAME, args, id + " = ? and " + type + " = ?",
                new String[]{String.valueOf(mid), String.valueOf(mtype)}) > 0;
    }


    /**
     * Deletes every row of the given type, whatever its id; false when there were none.
     */
    public boolean deleteAllCache(String mtype) {
        return mDb.delete(TABLE_NAME, type + " = ?", new String[]{String.valueOf(mtype)}) > 0;
    }

    /**
     * Deletes all rows with this id and type, returning true if at least one was removed.
     */
    public boolean deleteCacheById(String cacheid, String mtype) {
        String[] args = {cacheid, mtype};
        return mDb.delete(TABLE_NAME, id + "=? and " + type + "=?", args) > 0;
    }


    /**
     * Lists rows whose type and isclick equal the two arguments, by ascending view_times. The
     * distinct flag removes nothing, because the selected _id differs on every row.
     */
    public List<CacheVo> queryAllCaches(String mtype, String carcory) throws SQLException {
        List<CacheVo> cacheVos = new ArrayList<CacheVo>();
        Cursor mCursor = mDb.query(true, TABLE_NAME, new String[]{KEY_ROWID, img_url, title,
                        cash, website, view_times, isclick, id, type},
                type + " = ? and " + isclick + " = ?", new String[]{String.valueOf(mtype), String.valueOf(carcory)},
                null, null, view_times + " asc", null
        );

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                CacheVo cacheVo = new CacheVo();
                cacheVo.id = mCursor.getString(mCursor.getColumnIndex(id));
                cacheVo.img_url = mCursor.getString(mCursor.getColumnIndex(img_url));
                cacheVo.title = mCursor.getString(mCursor.getColumnIndex(title));
                cacheVo.cash = mCursor.getString(mCursor.getColumnIndex(cash));
                cacheVo.website = mCursor.getString(mCursor.getColumnIndex(website));
                cacheVo.type = mCursor.getString(mCursor.getColumnIndex(type));
                cacheVo.view_times = mCursor.getInt(mCursor.getColumnIndex(view_times));
                cacheVo.isclick = mCursor.getString(mCursor.getColumnIndex(isclick));
                cacheVos.add(cacheVo);
            }
        }
        mCursor.close();
        return cacheVos;
    }

    /**
     * Lists every row of the given type by ascending view_times. cash is not selected, so each
     * result keeps CacheVo's default cash of "0".
     */
    public List<CacheVo> queryAllCaches(String mtype) throws SQLException {
        List<CacheVo> cacheVos = new ArrayList<CacheVo>();
        Cursor mCursor = mDb.query(true, TABLE_NAME, new String[]{KEY_ROWID, img_url, title,
                        website, view_times, isclick, id, type},
                type + " = ?", new String[]{String.valueOf(mtype)}, null, null, view_times + " asc", null
        );

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                CacheVo cacheVo = new CacheVo();
                cacheVo.id = mCursor.getString(mCursor.getColumnIndex(id));
                cacheVo.img_url = mCursor.getString(mCursor.getColumnIndex(img_url));
                cacheVo.title = mCursor.getString(mCursor.getColumnIndex(title));
                cacheVo.website = mCursor.getString(mCursor.getColumnIndex(website));
                cacheVo.type = mCursor.getString(mCursor.getColumnIndex(type));
                cacheVo.view_times = mCursor.getInt(mCursor.getColumnIndex(view_times));
                cacheVo.isclick = mCursor.getString(mCursor.getColumnIndex(isclick));
                cacheVos.add(cacheVo);
            }
        }
        mCursor.close();
        return cacheVos;
    }

    /**
     * Returns at most count rows of the given type, least viewed first; for example, count 5
     * becomes the LIMIT string "5". Neither cash nor isclick is read, so both keep their CacheVo
     * defaults of "0".
     */
    public List<CacheVo> queryAllCacheLimit(int count, String mtype) throws SQLException {
        List<CacheVo> cacheVos = new ArrayList<CacheVo>();
        Cursor mCursor = mDb.query(true, TABLE_NAME, new String[]{KEY_ROWID, img_url, title,
                        website, view_times, isclick, id, type},
                type + " = ?", new String[]{String.valueOf(mtype)}, null, null, view_times + " asc", count + ""
        );

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                CacheVo cacheVo = new CacheVo();
                cacheVo.id = mCursor.getString(mCursor.getColumnIndex(id));
                cacheVo.img_url = mCursor.getString(mCursor.getColumnIndex(img_url));
                cacheVo.title = mCursor.getString(mCursor.getColumnIndex(title));
                cacheVo.website = mCursor.getString(mCursor.getColumnIndex(website));
                cacheVo.type = mCursor.getString(mCursor.getColumnIndex(type));
                cacheVo.view_times = mCursor.getInt(mCursor.getColumnIndex(view_times));
                cacheVos.add(cacheVo);
            }
        }
        mCursor.close();
        return cacheVos;
    }


}
