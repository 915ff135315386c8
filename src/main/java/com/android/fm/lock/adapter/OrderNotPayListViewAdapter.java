/*
 * Binds unpaid orders to list rows, each showing the order number, a fixed "未支付" status, the cover
 * image, the product name, the formatted trade time and a price built from score and cash. The
 * activity passes a NotPayCallback to the constructor and supplies the orders through setDetails.
 * getView builds or reuses a row through an ItemView holder kept as the view's tag, then fills it
 * from the order at that position. Tapping the product area calls queryClick, and tapping the
 * row's button calls paymentClick, each with that row's OrderDetailVo.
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

public class OrderNotPayListViewAdapter extends BaseAdapter {
	
	/**
	 * setDetails keeps the caller's list itself, not a copy, so getCount and getView read whatever
	 * that list holds when the list view asks.
	 */
	List<OrderDetailVo> details = new ArrayList<OrderDetailVo>();
	/**
	 * The adapter only forwards the tapped order; what a payment or a query does is left to the
	 * implementer.
	 */
	public interface NotPayCallback {
		void paymentClick(OrderDetailVo orderDetailVo);
		
		void queryClick(OrderDetailVo orderDetailVo);
	}

	public List<OrderDetailVo> getDetails() {
		return details;
	}

	public void setDetails(List<OrderDetailVo> details) {
		this.details = details;
	}

	NotPayCallback callback;
	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed number, not the order; code that needs the order reads
		// getDetails().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * orderCallBack is called from the click listeners without a null check, so it must be
	 * non-null before any row is tapped.
	 */
	public OrderNotPayListViewAdapter(Activity activity, NotPayCallback orderCallBack) {
		this.inflater = activity.getLayoutInflater();
		this.callback = orderCallBack;
	}

	private LayoutInflater inflater;
	Button cancle_btn;
	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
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
		Button cancle_btn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemView itemView;
		// A null convertView means no row is free for reuse: inflate one and store a new holder as
		// its tag; otherwise the holder comes back from the tag.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.n_order_notpay_listview_item,
					null);
			itemView.cancle_btn = (Button) convertView.findViewById(R.id.cancle_btn);
			itemView.product_view = (RelativeLayout) convertView.findViewById(R.id.view2);
			itemView.product_orderno_textview = (TextView) convertView.findViewById(R.id.product_orderno_textview);
			itemView.product_status_textview = (TextView) convertView.findViewById(R.id.product_status_textview);
			itemView.product_imgview = (ImageView) convertView.findViewById(R.id.product_imgview);
			itemView.product_name_textview = (TextView) convertView.findViewById(R.id.product_name_textview);
			itemView.product_price_textview = (TextView) convertView.findViewById(R.id.product_price_textview);
			itemView.product_total_textview = (TextView) convertView.findViewById(R.id.product_total_textview);
			itemView.product_spot_textview = (TextView) convertView.findViewById(R.id.product_spot_textview);
			itemView.product_date_textview = (TextView) convertView.findViewById(R.id.product_date_textview);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// Every field and listener below is set on each bind, so a reused row never keeps the
		// previous order's text or click target.
		final OrderDetailVo vo = details.get(position);
		itemView.product_orderno_textview.setText("订单号："+vo.trade_detail);
		itemView.product_status_textview.setText("未支付");
		ImageLoader.getInstance().displayImage(vo.trade_snapshot.product_content.cover, itemView.product_imgview);
		itemView.product_name_textview.setText(vo.trade_snapshot.product_name);
		// trade_time must be a decimal long string; Long.parseLong throws outside the try block
		// below if it is null or not numeric.
		itemView.product_date_textview.setText(DateUtil.getStringDate(Long.parseLong(vo.trade_time)));
		// Groups the score in threes with at least one integer digit.
		DecimalFormat df1 = new DecimalFormat("#,##0"); 
		try {		
			// Both amounts positive gives "score 积分 +cash 现金"; if neither is positive the price
			// text is cleared.
			if(vo.trade_snapshot.product_cash > 0 && vo.trade_snapshot.product_score > 0) {
				// Example: score 12345 and cash 20 give "12,345 积分 +20 现金"; cash is appended by
				// plain string conversion, with no grouping.
				itemView.product_price_textview.setText(df1.format(vo.trade_snapshot.product_score) + " 积分 +" + vo.trade_snapshot.product_cash + " 现金");
			} else if(vo.trade_snapshot.product_cash > 0) {
				itemView.product_price_textview.setText(vo.trade_snapshot.product_cash + " 现金");
			} else if(vo.trade_snapshot.product_score > 0) {
				itemView.product_price_textview.setText(df1.format(vo.trade_snapshot.product_score) + " 积分");
			} else {
				itemView.product_price_textview.setText("");
			}
			itemView.product_price_textview.setText(itemView.product_price_textview.getText().toString());
			// The total repeats whatever the price text now holds, so with neither amount positive
			// it ends with "需支付" and nothing after it.
			itemView.product_total_textview.setText("共1件商品，需支付" + itemView.product_price_textview.getText().toString());
		} catch (Exception e) {
		}
		
		// A new listener is made on each bind and captures this row's vo, so a reused row reports
		// its current order, not an earlier one.
		itemView.product_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.queryClick(vo);
			}
		});
		
		// The button, named cancle_btn, triggers paymentClick, not a cancel.
		itemView.cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.paymentClick(vo);
			}
		});
		return convertView;
	}
}
