/*
 * Holds one trade record with a ProductVo snapshot, a TradeInformationVo and status strings. Both
 * nested classes are non-static, so each instance keeps a reference to an enclosing OrderDetailVo
 * and Java serialization writes that object too.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class OrderDetailVo implements Serializable{

	private static final long serialVersionUID = -5842925011529794658L;
	
	public String trade_detail;
	public String trade_time;
	public String trade_product;
	public String trade_status;
	public ProductVo trade_snapshot;
	public TradeInformationVo trade_information;
	/**
	 * Defaults to true, so a fresh record reads as remark set until told otherwise.
	 */
	public boolean remark = true;
	
	/**
	 * Mirrors most ProductVo fields but types product_score as a String where ProductVo uses an
	 * int; trade_snapshot itself is typed ProductVo, not this class.
	 */
	public class TradeSnapshotVo implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public String id;
		public String product_name;
		public String product_score;
		public String product_count;
		public String product_order_count;
		public String product_status;
		public String product_uptime;
		public String product_downtime;
		public String product_type;
		public String product_value;
		public String product_purchase;
		/**
		 * Inner classes of ProductVo, so building one directly needs a ProductVo instance, as in
		 * productVo.new ProductDesVo().
		 */
		public ProductVo.ProductDesVo product_content;
		public ProductVo.ProductProviderVo product_provider;
		public int[] product_change_type;
	}
	
	public class TradeInformationVo implements Serializable {

		private static final long serialVersionUID = 1L;
		//如果是已处理
		public String detail_order;
		
		//如果是处理失败
		public String detail_failed;
		
		/**
		 * express defaults to false and deliver is null until set.
		 */
		public boolean express;
		public AddressVo deliver;
		
	}

}
