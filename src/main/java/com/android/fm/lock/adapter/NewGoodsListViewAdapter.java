/*
 * Fills the home product list: each row shows the cover, product and store names, a stock label,
 * the supported pickup and payment services, a price in cash, points or both, and the distance
 * from the user to the store. getView recycles rows through an ItemView kept in the tag and sets
 * each field from the ProductVo at that position. The distance needs a location passed in through
 * setLocation; the product list is replaced with setProduct and read by reference.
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

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.android.fm.lock.R;
import com.android.fm.lock.util.DisUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.ProductVo;
import com.android.fm.lock.widgets.MarqueeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页产品列表
 * 
 * 
 */
public class NewGoodsListViewAdapter extends BaseAdapter {
	private Activity mActivity = null;

	private LayoutInflater inflater;
	List<ProductVo> products = new ArrayList<ProductVo>();
	ImageLoader imageLoader = ImageLoader.getInstance();

	public NewGoodsListViewAdapter(Activity activity) {
		this.mActivity = activity;
		inflater = mActivity.getLayoutInflater();
	}

    /**
     * May stay null; getView then computes no distance and leaves the distance text as it was.
     */
    AMapLocation location;
    public AMapLocation getLocation() {
        return location;
    }

    public void setLocation(AMapLocation location) {
        this.location = location;
    }

	public List<ProductVo> getProduct() {
		return products;
	}

	public void setProduct(List<ProductVo> product) {
		this.products = product;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position; callers read getProduct().get(position) for the product.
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
			convertView = inflater.inflate(R.layout.n_goods_listview_item, null);
			itemView.goods_item_imageview = (ImageView) convertView
					.findViewById(R.id.goods_item_imageview);
            itemView.recharge_type_img = (ImageView) convertView
                    .findViewById(R.id.recharge_type_img);
			itemView.name_textview = (TextView) convertView
					.findViewById(R.id.product_name_textview);
			itemView.product_provide_textview = (TextView) convertView
					.findViewById(R.id.product_provide_textview);
            itemView.product_stock_textview=(TextView)convertView.findViewById(R.id.product_stock_textview);
			itemView.product_service_textview = (TextView) convertView
					.findViewById(R.id.product_service_textview);
			itemView.required_integral_textview = (MarqueeTextView) convertView
					.findViewById(R.id.required_integral_textview);
            itemView.product_distance_textview = (TextView) convertView
                    .findViewById(R.id.product_distance_textview);
			convertView.setTag(itemView);

		} else {
			itemView = (ItemView) convertView.getTag();
		}
		ProductVo product = products.get(position);

		// Covers load with medium-size options from the shared Utils helper; the image loader ties
		// the request to the view, so a recycled row shows the newest cover.
		imageLoader.displayImage(product.product_content.cover, itemView.goods_item_imageview,Utils.getOtherMediumDisplayImageOptions());
		itemView.name_textview.setText(product.product_name);
		itemView.product_provide_textview.setText(product.product_provider.store_name);
        // Stock left is product_count minus product_purchase, both integer strings. With "10" and
        // "7" it is 3, so the label reads 库存充足 in black; with "10" and "10" it is 0, so it reads
        // 库存不足 in red.
        if(Integer.parseInt(product.product_count)-Integer.parseInt(product.product_purchase)>0){
            itemView.product_stock_textview.setTextColor(mActivity.getResources().getColor(R.color.black));
            itemView.product_stock_textview.setText("库存充足");
        }else{
            itemView.product_stock_textview.setTextColor(mActivity.getResources().getColor(R.color.red));
            itemView.product_stock_textview.setText("库存不足");
        }
        // With a null product_change_type the service view is hidden and cleared.
        itemView.product_service_textview.setVisibility(View.GONE);
        itemView.product_service_textview.setText("");
        if(product.product_change_type!=null){
            // More than one entry lists both services. A single entry of 1 means cash on delivery
            // only and 0 means pickup only; any other single value keeps the view visible with the
            // empty text set above. An empty array hides it.
            if(product.product_change_type.length>1){
                itemView.product_service_textview.setVisibility(View.VISIBLE);
                itemView.product_service_textview.setText("支持自取,支持货到付款");
            }else if(product.product_change_type.length==1){
                itemView.product_service_textview.setVisibility(View.VISIBLE);
                if(product.product_change_type[0]==1){
                    itemView.product_service_textview.setText("仅支持货到付款");
                }
                if(product.product_change_type[0]==0){
                    itemView.product_service_textview.setText("仅支持自取");
                }
            }else{
                itemView.product_service_textview.setVisibility(View.GONE);
            }
        }
        // "#,##0" groups in thousands, so 5 shows as "5" and 12345 as
        // "12,345".
        DecimalFormat df1 = new DecimalFormat("#,##0");
        // Cash and points together show a combined price; when neither is above zero, the image
        // and price are cleared.
        if(product.product_cash>0&&product.product_score>0){
            // Cash is appended as it stands while points go through df1, so 1500 points show as
            // 1,500.
            itemView.recharge_type_img.setImageResource(R.drawable.icon_integeral_cash);
            itemView.required_integral_textview.setText(Html
                    .fromHtml("<font>" + product.product_cash
                            + " <small><small>现金</small></small> +"+ df1.format(product.product_score) + " <small><small>积分</small></small></font>"));
        }else{
            if (product.product_cash > 0 ) {
                itemView.recharge_type_img.setImageResource(R.drawable.icon_recharge_cash);
                itemView.required_integral_textview.setText(Html
                        .fromHtml("<font>" + product.product_cash
                                + " <small><small>现金</small></small></font>"));
            } else if (product.product_score > 0 ) {
                itemView.recharge_type_img.setImageResource(R.drawable.icon_recharge_integral);
                itemView.required_integral_textview.setText(Html
                        .fromHtml("<font>" + df1.format(product.product_score)
                                + " <small><small>积分</small></small></font>"));
            } else {
                // Clearing both keeps a recycled row from showing the previous product's price.
                itemView.recharge_type_img.setImageDrawable(null);
                itemView.required_integral_textview.setText("");
            }
        }
        // The distance is the straight line in metres between the user's location and the store's
        // latitude and longitude, which are strings parsed as doubles; DisUtil.getDistance turns
        // that number into the shown text.
        if(location!=null){
            try{

                itemView.product_distance_textview.setText(DisUtil.getDistance(AMapUtils.calculateLineDistance(
                        new LatLng(location.getLatitude(), location.getLongitude()),
                        new LatLng(Double.parseDouble(product.product_provider.latitude), Double.parseDouble(product.product_provider.longitude)))
                ));
            }catch (Exception e){
                // Any failure, such as a null coordinate string or text that is not a number,
                // blanks the distance instead of breaking the row.
                itemView.product_distance_textview.setText("");
            }
        }
		return convertView;
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	public class ItemView {
        ImageView goods_item_imageview;
        ImageView recharge_type_img;
        TextView name_textview;
        TextView product_provide_textview;
        TextView product_stock_textview;
        TextView product_service_textview;
        MarqueeTextView required_integral_textview;
        TextView product_distance_textview;
        View view_line_horizontal;


	}
}
