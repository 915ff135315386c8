/*
 * Opens the shared SQLite database "hk" at schema version 16 and creates the weather, cache and
 * profile tables from statements that the three table helpers expose. Each helper builds its own
 * DBHelper in open. SQLiteOpenHelper then decides, on the first open, whether onCreate or
 * onUpgrade runs.
 */
package com.android.fm.lock.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.fm.lock.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = DBHelper.class.getName();
    private static final String DATABASE_NAME = "hk";
    /**
     * Raising this makes onUpgrade run on the next open of an older database.
     */
    private static final int DATABASE_VERSION = 16;
    Context mContext;


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("test", "----create database");
        db.execSQL(WeatherCacheDBHelper.CREATE_CACHE_WEATHER_TABLE);
        db.execSQL(CacheDBHelper.CACHE_TABLE);
        db.execSQL(ProfileDBHelper.PROFILE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d("test", "Upgrading database from version " + oldVersion + " to "
                + newVersion);
        // Upgrades drop nothing: existing rows survive, and a table that already exists keeps its
        // old columns, since the cache and profile statements use if not exists.
        if (oldVersion < newVersion) {
            // Unlike the other two tables, this statement has no "if not exists", so it only runs
            // when weather_cache1 does not exist yet.
            if (DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='weather_cache1'", null) == 0) {
                db.execSQL(WeatherCacheDBHelper.CREATE_CACHE_WEATHER_TABLE);
            }
            db.execSQL(CacheDBHelper.CACHE_TABLE);
            db.execSQL(ProfileDBHelper.PROFILE_TABLE);
        }
    }


    // Runs the ';'-terminated statements of an asset file one by one
    private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    mContext.getAssets().open(schemaName)));

            String line;
            String buffer = "";
            while ((line = in.readLine()) != null) {
                Log.d("test", line);
                // Lines are joined with no separator, so a statement split across lines needs a
                // space at a line end or start to keep its words apart.
                buffer += line;
                if (line.trim().endsWith(";")) {
                    // Every ';' in the statement is removed, not only the last one.
                    db.execSQL(buffer.replace(";", ""));
                    buffer = "";
                }
            }

            Log.d("test", "执行完毕...");
        } catch (IOException e) {
            Log.e("test", e.toString());
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                Log.e("db-error", e.toString());
            }
        }
    }

}
