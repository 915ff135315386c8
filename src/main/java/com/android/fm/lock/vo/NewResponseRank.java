/*
 * Pairs a success flag, int code and message with a NewRankVo list that starts empty.
 */
package com.android.fm.lock.vo;

import java.util.ArrayList;
import java.util.List;

public class NewResponseRank {

	public boolean success ;
	public int code;
	public String message;
	public List<NewRankVo> rankdata = new ArrayList<NewRankVo>();
	
}
