/*
 * Pairs a success flag with a CategoryVo list that starts empty.
 */
package com.android.fm.lock.vo;

import java.util.ArrayList;
import java.util.List;

public class CategoryResponse {

	
	public boolean success;
	public List<CategoryVo> category = new ArrayList<CategoryVo>();
}
