/*
 * Carries a status flag; the nested class holds cityName, wd and temp strings.
 */
package com.android.fm.lock.model;

public class NewWeatherVo {
    public boolean status;

    public class NewWeather {
        public String cityName;
        public String wd;
        public String temp;
    }

}
