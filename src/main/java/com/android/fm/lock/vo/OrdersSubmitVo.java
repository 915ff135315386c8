package com.android.fm.lock.vo;

import java.io.Serializable;

/**
 * Exchange result; data may be null on failure.
 */
public class OrdersSubmitVo implements Serializable {

	/**
	 * 兑换商品
	 */
	private static final long serialVersionUID = 4420781407280206760L;

	public boolean success;

	public String message;
	public OrderVo data;
	/**
	 * OrderVo is Serializable, so an OrdersSubmitVo with data set can be serialised.
	 */
	public class OrderVo implements Serializable {
		public ProductVo product;
		public String order_count;
		public String detail;
		public String order_price;
		public AddressVo deliver;
		public String cash;

	}
}
