/*
 * Holds one record's type, user, value, note, time and flag, all as strings, so option_value needs
 * parsing before any arithmetic.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class InComeVo implements Serializable{
	
	private static final long serialVersionUID = 5952098585494999798L;
	
	public String id ;
	public String uid ;
	public String option_type ;
	public String option_user ;
	public String option_value ;
	public String option_note ;
	public String option_time ;
	public String option_flag ;

}
