package com.android.fm.lock.model;

import java.io.Serializable;

/**
 * 选项
 */
public class ChoiceItemVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private boolean check;
	/** 选中的子项数 */
	private int sub_flag;

	public String getDescription() {
		return description;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public int getSub_flag() {
		return sub_flag;
	}

	public void setSub_flag(int sub_flag) {
		this.sub_flag = sub_flag;
	}
}
