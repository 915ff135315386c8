/*
 * Holds one product with its cash and score values, status and time strings, and description and
 * provider objects created along with it. Both nested classes are non-static, so each keeps a
 * reference to its ProductVo and is serialized together with it.
 */
package com.android.fm.lock.vo;

import java.io.Serializable;

public class ProductVo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id ;
	public String product_name ;
	/**
	 * product_cash is a float and product_score an int, while product_count and product_value stay
	 * strings.
	 */
	public float product_cash ;
	public String product_count ;
	public int product_score ;
	public String product_status ;
	public String product_uptime ;
	public String product_downtime ;
	public String product_type ;
	public String product_value ;
	public String product_purchase;
	/**
	 * Both nested objects exist from construction, so product_content.cover can be read without a
	 * null check on product_content.
	 */
	public ProductDesVo product_content = new ProductDesVo();
	public ProductProviderVo product_provider = new ProductProviderVo();
	/**
	 * No default, so product_change_type is null until set.
	 */
	public int[] product_change_type;
	
	public PageInfoVo pageinfo;
	
	public class ProductDesVo  implements Serializable{

		/**
		 * 商品描述
		 */
		private static final long serialVersionUID = 1L;
		
		public String cover ;
		/**
		 * A zero-length array by default, so a loop over it runs zero times on a fresh object.
		 */
		public String[] images = new String[0] ;
		public String description ;
		public String remark ;
		public String explanation ;

	}
	
	public class ProductProviderVo  implements Serializable{

		private static final long serialVersionUID = 1L;
		
		public String shop_id ;
		public String store_name ;
		public String contact ;
		public String tel ;
		public String address ;
		public String url ;
		public String latitude ;
		public String longitude ;

	}

}
