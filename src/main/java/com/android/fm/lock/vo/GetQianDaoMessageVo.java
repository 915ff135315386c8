/*
 * Holds a success flag and an int sign_count that is 0 on a new instance.
 */
package com.android.fm.lock.vo;

public class GetQianDaoMessageVo {
	public boolean success ;
	public int sign_count ; //签到持续时间
}
