/*
 * Caches weather reports by city in the weather_cache1 table, turning WeatherVo getters into
 * columns and back, with pm25 stored in the aqi column. After open, a caller can test for a city
 * with queryWeatherById, then refresh it through updateWeatherByCity or add it with
 * insertWeatherVo. Inserts do no duplicate check of their own. The table can also be emptied,
 * trimmed by row id or listed in full, and close releases the DBHelper built in open.
 */
package com.android.fm.lock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.fm.lock.model.WeatherVo;

import java.util.ArrayList;
import java.util.List;

public class WeatherCacheDBHelper {
    private static final String TAG = WeatherCacheDBHelper.class.getName();
    private static final String KEY_ROWID = "_id";
    private static final String weather = "weather";
    private static final String temperature = "temperature";
    private static final String city = "city";
    private static final String date = "date";
    private static final String aqi = "aqi";
    private static final String TABLE_NAME = "weather_cache1";
    /**
     * Has no if not exists, so running it against a database that already holds the table throws;
     * DBHelper checks sqlite_master before running it on upgrade. Every column is not null.
     */
    public static final String CREATE_CACHE_WEATHER_TABLE = "create table " + TABLE_NAME + " ("
            + KEY_ROWID + " integer primary key autoincrement, " + weather + " text not null, " + aqi
            + " text not null, " + date + " text not null, " + temperature + " text not null " + ", " + city + " text not null" + ");";

    private DBHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    public WeatherCacheDBHelper(Context ctx) {
        this.mCtx = ctx;
    }

    public WeatherCacheDBHelper open() throws SQLException {
        mDbHelper = new DBHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Returns the new row id, or -1 if the insert fails, such as when any of the five WeatherVo
     * values is null.
     */
    public long insertWeatherVo(WeatherVo weatherVo) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(weather, weatherVo.getWeather());
        initialValues.put(temperature, weatherVo.getTemperature());
        initialValues.put(city, weatherVo.getCity());
        initialValues.put(date, weatherVo.getDate());
        initialValues.put(aqi, weatherVo.getPm25());
        return mDb.insert(TABLE_NAME, null, initialValues);
    }

    /**
     * Empties the table; false when it was already empty.
     */
    public boolean deleteAllWeatherVo() {
        return mDb.delete(TABLE_NAME, null, null) > 0;
    }

    /**
     * weatherid is compared with _id, the auto-increment row id, not with any weather value.
     */
    public boolean deleteWeatherVo(String weatherid) {
        return mDb.delete(TABLE_NAME, KEY_ROWID + " = ?", new String[]{String.valueOf(weatherid)}) > 0;
    }

    /**
     * True when any row for the city exists.
     */
    public boolean queryWeatherById(WeatherVo weatherVo) {
        boolean isExist = false;
        // String.valueOf turns a null city into the text "null", which is then searched for
        // literally.
        Cursor mCursor = mDb.query(TABLE_NAME, new String[]{KEY_ROWID,
                        city}, city + " = ?", new String[]{String.valueOf(weatherVo.getCity())}, null, null, null
        );
        if (mCursor != null) {
            if (mCursor.moveToNext()) {
                isExist = true;
            }
            mCursor.close();
        }
        return isExist;
    }

    /**
     * Rewrites temperature, weather, date and aqi on every row for the city, leaving city
     * unchanged; false when no row matches, and nothing is added.
     */
    public boolean updateWeatherByCity(WeatherVo weatherVo) {
        ContentValues args = new ContentValues();
        args.put(temperature, weatherVo.getTemperature());
        args.put(weather, weatherVo.getWeather());
        args.put(date, weatherVo.getDate());
        args.put(aqi, weatherVo.getPm25());
        return mDb.update(TABLE_NAME, args, city + " = ?", new String[]{String.valueOf(weatherVo.getCity())}) > 0;
    }

    public List<WeatherVo> queryAllWeatherVo() throws SQLException {
        List<WeatherVo> weatherVos = new ArrayList<WeatherVo>();
        // Distinct across all columns including _id, so duplicate cities still come back as
        // separate rows.
        Cursor mCursor = mDb.query(true, TABLE_NAME, new String[]{KEY_ROWID, weather, temperature,
                        city, date, aqi}, null, null, null, null, null, null
        );

        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                // Only the five data columns are copied; _id is selected but not passed to the
                // WeatherVo.
                WeatherVo weatherVo = new WeatherVo();
                weatherVo.setWeather(mCursor.getString(mCursor.getColumnIndex(weather)));
                weatherVo.setTemperature(mCursor.getString(mCursor.getColumnIndex(temperature)));
                weatherVo.setCity(mCursor.getString(mCursor.getColumnIndex(city)));
                weatherVo.setDate(mCursor.getString(mCursor.getColumnIndex(date)));
                weatherVo.setPm25(mCursor.getString(mCursor.getColumnIndex(aqi)));
                Log.d("test", "query weather data:" + weatherVo.toString());
                weatherVos.add(weatherVo);
            }
            mCursor.close();
        }
        return weatherVos;
    }

}
