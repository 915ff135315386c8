/*
 * Binds a list of auction records to rows that show the product snapshot's cover, name, store,
 * struck-through market value, top winning score, bidder count and time, plus a success or failure
 * badge. getView inflates a row only when none is recycled, caches its views in an ItemView stored
 * as the row's tag, then fills them from the record at that position. A record with status "1"
 * also shows a processing status and a delivery line built from its deliver data. The record list
 * is held by reference: setAuction stores the caller's list, and getCount and getView read
 * whatever it holds at that moment.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.vo.AuctionRecordVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 拍卖历史适配器
 *
 */
public class MyAuctionListViewAdapter extends BaseAdapter {
    private Activity mActivity = null;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 until setAuction supplies a list; it must not be set to null,
     * because getCount calls size() on it.
     */
    List<AuctionRecordVo> auction = new ArrayList<AuctionRecordVo>();
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor and shared by every row: images are cached in memory and on
     * disk, normal_loading shows while loading and on failure, and bitmaps decode as RGB_565, two
     * bytes per pixel with no alpha, half of what ARGB_8888 takes.
     */
    DisplayImageOptions options;
    Timer timer;
    public MyAuctionListViewAdapter(Activity activity) {
        this.mActivity = activity;
        inflater = mActivity.getLayoutInflater();
        options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.normal_loading)
				.showStubImage(R.drawable.normal_loading)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
        timer = new Timer(true);
    }
    public List<AuctionRecordVo> getAuction() {
        return auction;
    }
    public void setAuction(List<AuctionRecordVo> auction) {
        this.auction = auction;
    }
    @Override
    public int getCount() {
        return auction.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the record; callers that need the record read
        // getAuction().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        // A null convertView means no recycled row is available, so one is inflated and its views
        // are looked up once; a recycled row brings its ItemView back through the tag.
        if (convertView == null) {
            itemView = new ItemView();
            convertView = inflater.inflate(R.layout.n_my_auction_listview_item, null);
            itemView.goods_item_imageview = (ImageView) convertView.findViewById(R.id.goods_item_imageview);
            itemView.status_imageview=(ImageView)convertView.findViewById(R.id.status_imageview);
            itemView.name_textview = (TextView) convertView
                    .findViewById(R.id.product_name_textview);
            itemView.address_textview=(TextView)convertView.findViewById(R.id.address_textview);
            itemView.product_status_textview=(TextView)convertView.findViewById(R.id.product_status_textview);
            itemView.product_provide_textview=(TextView)convertView.findViewById(R.id.product_provide_textview);
            itemView.start_integral_textview=(TextView)convertView.findViewById(R.id.start_integral_textview);
            itemView.price_textview=(TextView)convertView.findViewById(R.id.price_textview);
            itemView.attend_amount_textview=(TextView)convertView.findViewById(R.id.attend_amount_textview);
            itemView.time_textview=(TextView)convertView.findViewById(R.id.time_textview);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        // Every branch below that sets a view only runs when a snapshot is present; when
        // auction_product_snapshot is null the row's image and text are cleared instead.
        AuctionRecordVo auctionVo=auction.get(position);
        if(auctionVo.auction_product_snapshot!=null){
        // When a recycled row is rebound, Universal Image Loader ties the newest request to the
        // image view, so a load started for an earlier record does not land here.
        imageLoader.displayImage(auctionVo.auction_product_snapshot.product_content.cover, itemView.goods_item_imageview,options);
        itemView.name_textview.setText(auctionVo.auction_product_snapshot.product_name);
        itemView.product_provide_textview.setText(auctionVo.auction_product_snapshot.product_provider.store_name);
        itemView.price_textview.setText("市场价："+auctionVo.auction_product_snapshot.product_value+"元");
		// The strike-through flag is ORed onto the current paint flags, so other flags are kept
		// and setting it again on a recycled row changes nothing.
		itemView.price_textview.setPaintFlags(itemView.price_textview.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // auction_score is a decimal string, and parseInt throws on null or non-numeric text.
        // Scores above 999 go through "###,000", which groups by thousands: 1500 becomes "1,500"
        // and 12345 becomes "12,345". Smaller scores print raw, since that pattern's three
        // required digits would turn 5 into "005".
        if(Integer.parseInt(auctionVo.auction_score)>999){
            DecimalFormat df1 = new DecimalFormat("###,000");
            itemView.start_integral_textview.setText("中拍最高积分："+df1.format(Integer.parseInt(auctionVo.auction_score)));
        }else{
            itemView.start_integral_textview.setText("中拍最高积分："+auctionVo.auction_score);
        }
        itemView.attend_amount_textview.setText("参拍人数："+auctionVo.auction_count);
        itemView.time_textview.setText(DateUtil.getStringDate1(auctionVo.auction_addtime));
        // auction_status must not be null. Status "1" takes the success path with the status text
        // and address line shown; any other value hides both and shows the failure badge, so a
        // recycled row never keeps them.
        if(auctionVo.auction_status.equals("1")){
            itemView.product_status_textview.setVisibility(View.VISIBLE);
            itemView.status_imageview.setBackgroundResource(R.drawable.auction_success);
            // With deliver present the line joins real name, cellphone and address with "-".
            // getCellphone must not return null here; an empty cellphone replaces the whole line
            // with the message asking the user to call customer service, the same text a null
            // deliver gets.
            if(auctionVo.deliver!=null){
                itemView.address_textview.setVisibility(View.VISIBLE);
                itemView.address_textview.setText(auctionVo.deliver.getRealname()
                        +"-"+auctionVo.deliver.getCellphone()
                        +"-"+auctionVo.deliver.getAddress() );
                if(auctionVo.deliver.getCellphone().equals("")){
                    itemView.address_textview.setText("您未设置默认收货地址，请电话联系客服处理。");
                }
            }else{
                itemView.address_textview.setVisibility(View.VISIBLE);
                itemView.address_textview.setText("您未设置默认收货地址，请电话联系客服处理。");
            }
        }else{
            itemView.product_status_textview.setVisibility(View.GONE);
            itemView.address_textview.setVisibility(View.GONE);
            itemView.status_imageview.setBackgroundResource(R.drawable.auction_failed);
        }
        // Dispose "1" labels the status text as processed and "0" as unprocessed; any other value
        // leaves whatever text the view held before.
        if(auctionVo.auction_dispose.equals("1")){
            itemView.product_status_textview.setText("已处理");
        }else if(auctionVo.auction_dispose.equals("0")){
            itemView.product_status_textview.setText("未处理");
        }

        }else{
            // Stops any pending load for this recycled view before its drawable is cleared, so an
            // earlier record's cover cannot appear on an empty row.
            imageLoader.cancelDisplayTask(itemView.goods_item_imageview);
            itemView.goods_item_imageview.setImageDrawable(null);
            // Resource id 0 removes the success or failure badge.
            itemView.status_imageview.setBackgroundResource(0);
            itemView.name_textview.setText("");
            itemView.product_provide_textview.setText("");
            itemView.price_textview.setText("");
            itemView.start_integral_textview.setText("");
            itemView.attend_amount_textview.setText("");
            itemView.time_textview.setText("");
            itemView.product_status_textview.setVisibility(View.GONE);
            itemView.address_textview.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Holds the row's looked-up views so recycled rows skip findViewById; only getView fills and
     * reads it.
     */
    public class ItemView {
        ImageView goods_item_imageview;
        ImageView status_imageview;
        TextView name_textview;
        TextView address_textview;
        TextView product_status_textview;
        TextView product_provide_textview;
        TextView start_integral_textview;
        TextView price_textview;
        TextView attend_amount_textview;
        TextView time_textview;
    }
}
