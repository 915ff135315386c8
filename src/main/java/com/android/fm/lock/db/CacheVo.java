/*
 * Serializable record for one row of the cache133 table, filled and read field by field by
 * CacheDBHelper; its annotations name the same table and mark _id as the auto-increment key.
 */
package com.android.fm.lock.db;

import com.shizhefei.db.annotations.Id;
import com.shizhefei.db.annotations.Table;

import java.io.Serializable;

@Table(name = "cache133")
public class CacheVo implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * CacheDBHelper never sets this when reading rows, so objects it returns carry 0 here.
     */
    @Id(autoIncrement = true)
    public int _id;

    public String id;
    public String title;
    public String img_url; //图片链接
    public String website; //网址
    public int view_times = 0;
    public String isclick = "0";
    public String cash = "0";
    public String type;
    /**
     * Has no column in CacheDBHelper's table, so it is neither stored nor loaded there.
     */
    public long date = 0;

    public CacheVo() {
    }

    public CacheVo(String mid, String mtitle, String mimgurl, String msite, int view_time, String btype) {
        this.id = mid;
        this.title = mtitle;
        this.img_url = mimgurl;
        this.website = msite;
        this.view_times = view_time;
        this.type = btype;
    }

    public CacheVo(String mid, String mtitle, String mimgurl, String msite, int view_time, String btype, String mcash) {
        this.id = mid;
        this.title = mtitle;
        this.img_url = mimgurl;
        this.website = msite;
        this.view_times = view_time;
        this.type = btype;
        this.cash = mcash;
    }

    @Override
    public String toString() {
        // Leaves out cash.
        return "CacheVo [_id=" + _id + ", id=" + id + ", title=" + title + ", img_url=" + img_url + ", website="
                + website + ", view_times=" + view_times + ", isclick=" + isclick + ", type=" + type + ", date=" + date +  "]";
    }


}
