/*
 * Holds token_code and token_valid as strings, with a fixed serialVersionUID.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class TokenVo implements Serializable{
	private static final long serialVersionUID = 5634434619995741406L;
	
	public String token_code;
	public String token_valid;

}
