/*
 * Holds one advert record with text, link, image, timing, status and store location fields, nearly
 * all as strings.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class AdvertVo implements Serializable{
	private static final long serialVersionUID = 3432376980892032634L;
	
	public String id;
	public String ad_type;
	public String ad_title ;
	public String ad_content ;
	public String ad_word ;
	public String ad_link ;
	public String ad_count ;
	public String ad_view ;
	public String ad_images ;
	public String down_time ;
	public String update_time ;
	public String ad_case ;
	public String status ;
	/**
	 * view_times is the only int field and starts at 0 on a new instance, while ad_count and
	 * ad_view stay strings.
	 */
	public int view_times = 0 ;
	public String ad_params;
	public String ad_target;
	public String store_id;
	
	/**
	 * The field is named sotre_latitude, unlike store_longitude below, and any lookup by field
	 * name must match it exactly.
	 */
	public String sotre_latitude;
	public String store_longitude;
	public String option_value;
	

}
