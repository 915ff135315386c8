package com.android.fm.lock.vo;

import java.io.Serializable;

/**
 * 收货地址；inuse为"1"表示默认地址
 */
public class AddressVo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String realname;
	public String cellphone;
	public String address;
	public String inuse;

	public String getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getAddress() {
		return address;
	}

	public String getInuse() {
		return inuse;
	}
}
