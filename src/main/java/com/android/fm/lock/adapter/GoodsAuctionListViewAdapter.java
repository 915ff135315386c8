/*
 * Binds AuctionVo records into auction rows showing the product image, name, provider,
 * struck-through market price, starting score and a status area driven by the auction's begin, end
 * and system times. getView reuses rows through an ItemView tag that also keeps the status area's
 * original background, and each bind restores that background before choosing the phase. The phase
 * comes from three time checks run in order, and auction_status "2" then overrides it. Rows that
 * carry an advertisement also start a download of its image through ImageDownLoader.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.TimeUtil;
import com.android.fm.lock.vo.AuctionVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class GoodsAuctionListViewAdapter extends BaseAdapter {
	List<AuctionVo> auction = new ArrayList<AuctionVo>();
	private Activity mActivity = null;
	private LayoutInflater inflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	ImageDownLoader mImageDownLoader;
	Timer timer;

	public GoodsAuctionListViewAdapter(Activity activity) {
		mActivity = activity;
		inflater = mActivity.getLayoutInflater();
		// The loading image appears while a cover loads and when it fails. No empty-URI image is
		// set here.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.normal_loading)
				.showStubImage(R.drawable.normal_loading)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		mImageDownLoader = new ImageDownLoader(activity);
		timer = new Timer(true);

	}

	public List<AuctionVo> getAuction() {
		return auction;
	}

	public void setAuction(List<AuctionVo> auction) {
		this.auction = auction;
	}

	@Override
	public int getCount() {

		return auction.size();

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(
					R.layout.n_goods_auction_listview_item, null);
			itemView.goods_item_imageview = (ImageView) convertView
					.findViewById(R.id.goods_item_imageview);
			itemView.status_imageview = (ImageView) convertView
					.findViewById(R.id.status_imageview);
			itemView.name_textview = (TextView) convertView
					.findViewById(R.id.product_name_textview);
			itemView.product_provide_textview = (TextView) convertView
					.findViewById(R.id.product_provide_textview);
			itemView.start_integral_textview = (TextView) convertView
					.findViewById(R.id.start_integral_textview);
			itemView.price_textview = (TextView) convertView
					.findViewById(R.id.price_textview);
			itemView.time_textview = (TextView) convertView
					.findViewById(R.id.time_textview);
			itemView.status_btn = (TextView) convertView
					.findViewById(R.id.status_btn);

			itemView.auction_status_view = (View) convertView
					.findViewById(R.id.auction_status_view);
			Drawable statusBg = itemView.auction_status_view.getBackground();
			// The background is captured as a ConstantState right after inflation, before any bind
			// can turn it white. Later binds build a fresh copy from it with newDrawable.
			itemView.auction_status_bg = statusBg == null ? null : statusBg.getConstantState();
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		// getItem returns only the position, so the record is read from the list directly.
		final AuctionVo c = auction.get(position);
		// Rows without auction_product get image, name and time cleared and the status button
		// hidden, so they do not show what a recycled view last showed.
		if (c.auction_product != null) {
			// product_content must be non-null whenever auction_product is present, as must
			// product_provider below.
			imageLoader.displayImage(
					c.auction_product.product_content.cover,
					itemView.goods_item_imageview,
					options);
			itemView.name_textview.setText(c.auction_product.product_name);

			itemView.product_provide_textview
					.setText(c.auction_product.product_provider.store_name);

			// Before the start the row shows a begin button with the start time. When system_time
			// equals auction_begin the auction counts as started.
			if (c.system_time < c.auction_begin) {
				itemView.status_btn.setText("即将开始");
				itemView.status_btn.setVisibility(View.VISIBLE);
				itemView.status_imageview.setVisibility(View.GONE);
				itemView.status_btn
						.setBackgroundResource(R.drawable.auction_begin_btn_xml);
				itemView.time_textview.setText(DateUtil
						.getStringDate(c.auction_begin) + "开始竞拍");

			}
			
			// After the end the row shows the ended image. Only this branch sets the white
			// background; other rows get the original one back first.
			itemView.auction_status_view.setBackgroundDrawable(itemView.auction_status_bg == null
					? null : itemView.auction_status_bg.newDrawable());
			if (c.system_time>c.auction_end) {
				itemView.auction_status_view.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				itemView.status_imageview.setVisibility(View.VISIBLE);
				itemView.status_btn.setVisibility(View.GONE);
				itemView.time_textview.setText(DateUtil.getStringDate(c.auction_end) + "已结束");
				
			}


			// Both ends are inclusive. With begin 100 and end 200, system_time 100 and 200 both
			// count as live, 99 is upcoming and 201 is ended.
			if (c.system_time >= c.auction_begin
					&& c.system_time <= c.auction_end) {
				
		
				
				itemView.status_btn.setText("参与竞拍");
				itemView.status_btn.setVisibility(View.VISIBLE);
				itemView.status_imageview.setVisibility(View.GONE);
				itemView.status_btn
						.setBackgroundResource(R.drawable.auction_buy_btn_xml);
				// The remaining gap is multiplied by 1000 before formatting, so a gap of 90 passes
				// 90000. The 1000L factor makes the product a long.
				String str = TimeUtil
						.formatDuring((c.auction_end - c.system_time) * 1000L);
				itemView.time_textview.setText(str + "后结束竞拍");

			}
			// Status "2" shows the ended image and end time whatever the clock says. Because it
			// runs after the time checks, it overrides them. auction_status must be non-null.
			if (c.auction_status.equals("2")) {
				itemView.status_imageview.setVisibility(View.VISIBLE);
				itemView.status_btn.setVisibility(View.GONE);
				itemView.time_textview.setText(DateUtil
						.getStringDate(c.auction_end) + "已结束");
			}
			itemView.price_textview.setText("市场价："
					+ c.auction_product.product_value+"元");
			// ORs in the strike-through flag and keeps the other paint flags, so applying it again
			// to a recycled row changes nothing.
			itemView.price_textview.setPaintFlags(
					itemView.price_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			// auction_score_base must parse as an integer. Values above 999 get grouping
			// separators, so 12345 becomes 12,345 and 1000 becomes 1,000. Smaller values print
			// exactly as stored.
			if (Integer.parseInt(c.auction_score_base) > 999) {
				DecimalFormat df1 = new DecimalFormat("###,000");
				itemView.start_integral_textview.setText("起拍积分："
						+ df1.format(Integer.parseInt(c.auction_score_base)));
			} else {
				itemView.start_integral_textview.setText("起拍积分："
						+ c.auction_score_base);
			}

			//生成大图缓存
			if (c.auction_adv != null && !c.auction_adv.ad_images.equals("")) {
				mImageDownLoader.downloadImage(c.auction_adv.ad_images, 480, 800);
			}

		} else {
			// Cancels any load still pending for this image view, so an earlier item's picture
			// cannot land in a row that now shows no product.
			imageLoader.cancelDisplayTask(itemView.goods_item_imageview);
			itemView.goods_item_imageview.setImageDrawable(null);
			itemView.name_textview.setText("");
			itemView.time_textview.setText("");
			itemView.status_btn.setVisibility(View.GONE);
		}

		return convertView;
	}

    /**
     * Row holder. Besides the child views, it keeps the status area's inflated background state so
     * every bind can restore it.
     */
    public class ItemView {
		ImageView goods_item_imageview, status_imageview;
		TextView name_textview, price_textview, product_provide_textview,
				start_integral_textview, time_textview, status_btn;
		View auction_status_view;
		Drawable.ConstantState auction_status_bg;
	}
}
