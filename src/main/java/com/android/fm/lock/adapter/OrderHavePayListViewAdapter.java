/*
 * Renders paid orders as list rows showing the order number, a fixed paid status, a cover image,
 * the product name, a formatted trade time, and a price and total derived from the order snapshot.
 * Rows reuse an ItemView holder stored in the view tag. The only action, a tap on the product
 * area, hands the order to HavePayCallback.queryClick. The caller swaps data in with setDetails.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.vo.OrderDetailVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderHavePayListViewAdapter extends BaseAdapter {
	/**
	 * Read by getCount and getView directly; setDetails replaces it by reference.
	 */
	List<OrderDetailVo> details = new ArrayList<OrderDetailVo>();
	private LayoutInflater inflater;
	Button cancle_btn;
	HavePayCallback callback;

	public OrderHavePayListViewAdapter(Activity mActivity,HavePayCallback orderCallBack) {
		this.inflater = mActivity.getLayoutInflater();
		this.callback  = orderCallBack;
	}

	@Override
	public int getCount() {
		return details.size();
	}
	
	public List<OrderDetailVo> getDetails() {
		return details;
	}

	public void setDetails(List<OrderDetailVo> details) {
		this.details = details;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the order.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			// Views are looked up once, when a row is first inflated; later binds use the cached
			// holder.
			convertView = inflater.inflate(R.layout.n_order_havepay_listview_item, null);
			itemView.product_view =  (RelativeLayout) convertView.findViewById(R.id.view2);
			itemView.product_orderno_textview = (TextView) convertView.findViewById(R.id.product_orderno_textview);
			itemView.product_status_textview = (TextView) convertView.findViewById(R.id.product_status_textview);
			itemView.product_imgview  = (ImageView) convertView.findViewById(R.id.product_imgview);
			itemView.product_name_textview  = (TextView) convertView.findViewById(R.id.product_name_textview);
			itemView.product_price_textview  = (TextView) convertView.findViewById(R.id.product_price_textview);
			itemView.product_total_textview  = (TextView) convertView.findViewById(R.id.product_total_textview);
			itemView.product_spot_textview  = (TextView) convertView.findViewById(R.id.product_spot_textview);
			itemView.product_date_textview  = (TextView) convertView.findViewById(R.id.product_date_textview);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		final OrderDetailVo vo = details.get(position);
		itemView.product_orderno_textview.setText("订单号："+vo.trade_detail);
		itemView.product_status_textview.setText("已支付");
		// The snapshot and product_content are used outside the try, so a null there throws from
		// getView.
		ImageLoader.getInstance().displayImage(vo.trade_snapshot.product_content.cover,itemView.product_imgview);
		itemView.product_name_textview.setText(vo.trade_snapshot.product_name);
		// parseLong needs trade_time as a decimal string that fits a long; otherwise the
		// NumberFormatException is not caught here.
		itemView.product_date_textview.setText(DateUtil.getStringDate(Long.parseLong(vo.trade_time)));
		 // Groups the score in threes: 7 becomes "7", 12345 becomes "12,345".
		 DecimalFormat df1 = new DecimalFormat("#,##0");
		try{
			// When neither cash nor score is positive, the price text is cleared, so a reused
			// row does not show another order's price.
			if(vo.trade_snapshot.product_cash > 0 && vo.trade_snapshot.product_score > 0){
				// Examples: score 12345 with cash 8 gives "12,345 积分 +8 现金"; cash 8 alone gives "8
				// 现金"; score 12345 alone gives "12,345 积分". Only the score is grouped.
				itemView.product_price_textview.setText(df1.format(vo.trade_snapshot.product_score)+" 积分 +"+vo.trade_snapshot.product_cash+" 现金");
			}else{
				if(vo.trade_snapshot.product_cash > 0){
					itemView.product_price_textview.setText(vo.trade_snapshot.product_cash+" 现金");
				}else{
					if(vo.trade_snapshot.product_score > 0){
						itemView.product_price_textview.setText(df1.format(vo.trade_snapshot.product_score)+" 积分");
					}else{
						itemView.product_price_textview.setText("");
					}
				}
			}
			
			itemView.product_price_textview.setText(itemView.product_price_textview.getText().toString());
			// The total reuses the price label, for example "共1件商品，需支付8 现金".
			itemView.product_total_textview.setText("共1件商品，需支付"+itemView.product_price_textview.getText().toString());
		}catch(Exception e){
			
		}
		
		//产品详情
		itemView.product_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is bound on every call so it captures this row's order, not the one
				// a recycled view held.
				callback.queryClick(vo);
			}
		});

		return convertView;
	}

	/**
	 * Holder kept in each row's tag.
	 */
	public class ItemView {
		RelativeLayout product_view;
		public TextView product_orderno_textview;
		public TextView product_status_textview;
		public ImageView product_imgview;
		public TextView product_name_textview;
		public TextView product_price_textview;
		public TextView product_total_textview;
		public TextView product_spot_textview;
		public TextView product_date_textview;
	}
	
	 /**
	  * A single action that receives the whole order record of the tapped row.
	  */
	 public interface HavePayCallback{
	    	public void queryClick(OrderDetailVo vo);
	    }

}
