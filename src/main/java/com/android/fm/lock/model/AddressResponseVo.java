package com.android.fm.lock.model;

import com.android.fm.lock.vo.AddressVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表返回
 */
public class AddressResponseVo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int code;
	public boolean success;
	public List<AddressVo> deliver = new ArrayList<AddressVo>();

	public boolean isSuccess() {
		return success;
	}

	public List<AddressVo> getDeliver() {
		return deliver;
	}
}
