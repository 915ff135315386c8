/*
 * Carries a page of InComeVo rows; pageinfo and proceed both start non-null, so they can be read
 * at once.
 */
package com.android.fm.lock.vo;

import java.util.ArrayList;
import java.util.List;

public class InComeResponseVo {
	public boolean success ;
	public int code;
	public PageInfoVo pageinfo = new PageInfoVo();
	public List<InComeVo> proceed = new ArrayList<InComeVo>();
	public String message ;
}
