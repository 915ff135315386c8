/*
 * Plain data holder for a music entry; every field, addtime included, is a string.
 */
package com.android.fm.lock.model;

public class Music {
    public String id;
    public String title;
    public String thumb_img;
    public String file_url;
    public String addtime;
    public String type;
    public String status;

}
