/*
 * Fills a grid of products; each cell shows a cover image, a name, a price built from cash and
 * points, and a remaining count. getView reuses cells through an ItemView tag and picks one of
 * four price layouts from product_cash and product_score. It then starts a cover load into the
 * cell's image view through Universal Image Loader.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.ProductVo;
import com.android.fm.lock.widgets.MarqueeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecommendGridViewAdapter extends BaseAdapter  {
	List<ProductVo> products = new ArrayList<ProductVo>();
	private LayoutInflater inflater;
	private Activity mActivity;

	public RecommendGridViewAdapter(Activity mActivity) {
		inflater = mActivity.getLayoutInflater();
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	public List<ProductVo> getProducts() {
		return products;
	}

	public void setProducts(List<ProductVo> products) {
		// Replaces the list reference. It must not be null, since getCount calls size on it.
		this.products = products;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ItemView itemView;
		if (contentView == null) {
			itemView = new ItemView();
			contentView = inflater.inflate(R.layout.recommend_grid_item, null);
			itemView.item_imageview = (ImageView) contentView
					.findViewById(R.id.item_imageview);
			itemView.icon_img = (ImageView) contentView
					.findViewById(R.id.icon_img);
			itemView.item_title_textview = (TextView) contentView
					.findViewById(R.id.item_title_textview);
			itemView.item_price_textview = (MarqueeTextView) contentView
					.findViewById(R.id.item_price_textview);
			itemView.item_amount_textview = (TextView) contentView
					.findViewById(R.id.item_amount_textview);
			contentView.setTag(itemView);
		} else {
			itemView = (ItemView) contentView.getTag();
		}

		// position must lie within products.
		ProductVo vo = products.get(position);
		itemView.item_title_textview.setText(vo.product_name);
		// Groups the score in threes: 7 becomes "7", 12345 becomes "12,345".
		DecimalFormat df1 = new DecimalFormat("#,##0");
		LogUtil.e("test", vo.toString());
		// When neither cash nor score is positive, icon and price are cleared, so a recycled
		// cell does not keep its old price.
		if (vo.product_cash > 0 && vo.product_score > 0) {
			// Both prices are positive here: cash 10 and score 2500 give "10 现金 +2,500 积分", with
			// the unit words in a smaller font. Only the points are grouped, and cash is printed
			// as it stands.
			itemView.icon_img.setImageResource(R.drawable.icon_integeral_cash);
			itemView.item_price_textview
					.setText(Html.fromHtml("<font>"
							+ vo.product_cash
							+ " <small><small>现金</small></small> +"
							+ df1.format(vo.product_score)
							+ " <small><small>积分</small></small></font>"));
		} else if (vo.product_cash > 0) {
			// Cash only. The value is printed as it stands, without the grouping used for points.
			itemView.icon_img.setImageResource(R.drawable.icon_recharge_cash);
			itemView.item_price_textview.setText(Html.fromHtml("<font>" +vo.product_cash
					+ " <small><small>现金</small></small></font>"));
		} else if (vo.product_score > 0) {
			itemView.icon_img.setImageResource(R.drawable.icon_recharge_integral);
			itemView.item_price_textview.setText(Html.fromHtml("<font>" + df1.format(vo.product_score) +" <small><small>积分</small></small></font>"));
		} else {
			itemView.icon_img.setImageDrawable(null);
			itemView.item_price_textview.setText("");
		}
		// product_count must be an integer string, and a null product_purchase counts as 0. A
		// count of "10" with purchase "3" shows "余7件". When nothing remains the text is not set
		// and keeps whatever it already held.
		if(Integer.parseInt(vo.product_count) - Integer.parseInt((vo.product_purchase == null) ? "0" : vo.product_purchase) > 0 ){
			itemView.item_amount_textview
					.setText("余"
							+ (Integer.parseInt(vo.product_count) - Integer
									.parseInt((vo.product_purchase == null) ? "0"
											: vo.product_purchase)) + "件");
		}
	
		// product_content must not be null. The load goes through ImageLoader's singleton, which
		// must be initialised before this runs, and its display options come from Utils.
		ImageLoader.getInstance().displayImage(vo.product_content.cover,
				itemView.item_imageview, Utils.getOtherMediumDisplayImageOptions());
		return contentView;
	}

	/**
	 * Holds one cell's child views and is stored as the cell's tag.
	 */
	public class ItemView {
		ImageView icon_img;
		public TextView item_amount_textview;
		public MarqueeTextView item_price_textview;
		ImageView item_imageview;
		public TextView item_title_textview;
	}
}
