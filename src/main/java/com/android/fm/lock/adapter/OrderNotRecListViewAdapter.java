/*
 * Binds paid, not yet received orders to list rows. Each row shows the order number, a fixed "已支付"
 * status, the cover, the product name, how the order is delivered, the formatted trade time and a
 * price built from score and cash. The activity supplies the orders through setDetails and a
 * NotRecCallback through the constructor. getView reuses rows through an ItemView holder kept as
 * the view's tag. Tapping the product area calls queryClick and tapping the confirm button calls
 * confirmRecClick, each with that row's OrderDetailVo.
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

public class OrderNotRecListViewAdapter extends BaseAdapter {
	
	/**
	 * The list is held by reference; setDetails replaces it, and getCount and getView read it
	 * directly.
	 */
	List<OrderDetailVo> details = new ArrayList<OrderDetailVo>();
	public interface NotRecCallback {
		void confirmRecClick(OrderDetailVo orderDetailVo);
		
		void queryClick(OrderDetailVo orderDetailVo);
	}

	public List<OrderDetailVo> getDetails() {
		return details;
	}

	public void setDetails(List<OrderDetailVo> details) {
		this.details = details;
	}
	
	NotRecCallback orderCallBack;
	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the order; the order itself comes from
		// getDetails().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * orderCallBack is called from the click listeners without a null check, so it must be
	 * non-null before a row is tapped.
	 */
	public OrderNotRecListViewAdapter(Activity activity, NotRecCallback orderCallBack) {
		this.inflater = activity.getLayoutInflater();
		this.orderCallBack = orderCallBack;
	}

	private LayoutInflater inflater;
	Button confirm_btn;
	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	public class ItemView {
		RelativeLayout product_view;
		public TextView product_orderno_textview;
		public TextView product_status_textview;
		public ImageView product_imgview;
		
		public TextView product_name_textview;
		public TextView product_price_textview;
		public TextView deliver_textview;
		
		public TextView product_total_textview;
		
		public TextView product_spot_textview;
		public TextView product_date_textview;
		Button confirm_btn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemView itemView;
		// Only a fresh inflation looks up the children and stores the holder as the tag; a reused
		// row gets its holder back from the tag.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.n_order_notrec_listview_item,
					null);
			itemView.confirm_btn = (Button) convertView.findViewById(R.id.confirm_btn);
			itemView.product_view = (RelativeLayout) convertView.findViewById(R.id.view2);
			itemView.product_orderno_textview = (TextView) convertView.findViewById(R.id.product_orderno_textview);
			itemView.product_status_textview = (TextView) convertView.findViewById(R.id.product_status_textview);
			itemView.product_imgview = (ImageView) convertView.findViewById(R.id.product_imgview);
			itemView.product_name_textview = (TextView) convertView.findViewById(R.id.product_name_textview);
			itemView.product_price_textview = (TextView) convertView.findViewById(R.id.product_price_textview);
			itemView.deliver_textview = (TextView) convertView.findViewById(R.id.deliver_textview);
			itemView.product_total_textview = (TextView) convertView.findViewById(R.id.product_total_textview);
			itemView.product_spot_textview = (TextView) convertView.findViewById(R.id.product_spot_textview);
			itemView.product_date_textview = (TextView) convertView.findViewById(R.id.product_date_textview);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// All texts and both listeners are reset on every bind, so recycled rows show only the
		// current order.
		final OrderDetailVo vo = details.get(position);
		itemView.product_orderno_textview.setText("订单号："+vo.trade_detail);
		itemView.product_status_textview.setText("已支付");
		ImageLoader.getInstance().displayImage(vo.trade_snapshot.product_content.cover, itemView.product_imgview);
		itemView.product_name_textview.setText(vo.trade_snapshot.product_name);
		// trade_information must be non-null. A null deliver means pickup, shown as "上门自取";
		// otherwise the text is "快递(" plus the deliver's address plus ")".
		if (vo.trade_information.deliver != null) {
			itemView.deliver_textview.setText("快递("+vo.trade_information.deliver.getAddress()+")");
		} else {
			itemView.deliver_textview.setText("上门自取");
		}
		// trade_time is parsed with Long.parseLong outside the try block, so a null or non-numeric
		// value throws out of getView.
		itemView.product_date_textview.setText(DateUtil.getStringDate(Long.parseLong(vo.trade_time)));
		// Score text is grouped every three digits.
		DecimalFormat df1 = new DecimalFormat("#,##0"); 
		try {		
			// If neither cash nor score is positive, the price text is cleared.
			if(vo.trade_snapshot.product_cash > 0 && vo.trade_snapshot.product_score > 0) {
				// Example: score 2500 and cash 10 give "2,500 积分 +10 现金".
				itemView.product_price_textview.setText(df1.format(vo.trade_snapshot.product_score) + " 积分 +" + vo.trade_snapshot.product_cash + " 现金");
			} else if(vo.trade_snapshot.product_cash > 0) {
				itemView.product_price_textview.setText(vo.trade_snapshot.product_cash + " 现金");
			} else if(vo.trade_snapshot.product_score > 0) {
				itemView.product_price_textview.setText(df1.format(vo.trade_snapshot.product_score) + " 积分");
			} else {
				itemView.product_price_textview.setText("");
			}
			itemView.product_price_textview.setText(itemView.product_price_textview.getText().toString());
			// The total reuses the price text; when that text was cleared, it reads "共1件商品，需支付"
			// with nothing after it.
			itemView.product_total_textview.setText("共1件商品，需支付" + itemView.product_price_textview.getText().toString());
		} catch (Exception e) {
		}
		
		
		// Each bind makes new listeners that capture this row's vo, so taps on a recycled row
		// report the order now shown in it.
		itemView.product_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderCallBack.queryClick(vo);
			}
		});
		
		itemView.confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderCallBack.confirmRecClick(vo);
			}
		});
		return convertView;
	}
}
