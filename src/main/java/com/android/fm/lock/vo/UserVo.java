/*
 * Holds one user profile with id, names, phones, birthday, register time and invite code, all as
 * strings and all null on a new instance.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class UserVo implements Serializable{

	private static final long serialVersionUID = 3987369628344610353L;
	public String id ;
	public String nickname ;
	public String username ;
	public String sex ;
	public String birthday ;
	public String telephone ;
	public String headimage ;
	public String cellphone ;
	public String register_time ;
	public String cellphone_attribution ;
	public String invitecode;
}
