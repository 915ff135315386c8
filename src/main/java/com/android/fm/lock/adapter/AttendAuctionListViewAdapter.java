/*
 * Lists auction participants as rows showing avatar, name, phone region, score and time. Row 0 is
 * styled as the top entry. Rows are recycled through an ItemView holder kept in each row's tag.
 * Every bind therefore sets each field again, including the fallback values. Tapping a row's
 * avatar opens a full-screen popup that loads the same image URL into a PhotoView, and a close
 * button dismisses it.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.vo.AuctionOptionVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.android.fm.lock.widgets.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AttendAuctionListViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Activity mActivity = null;
	/**
	 * The shared singleton loader, used both for row avatars and for the popup image.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options ;
	
	/**
	 * Holds the most recent popup; each avatar tap replaces it with a newly built one.
	 */
	PopupWindow popupWindow;
	List<AuctionOptionVo> auctionOptionVos = new ArrayList<AuctionOptionVo>();
	
	public AttendAuctionListViewAdapter(Activity activity) {
		mActivity = activity ;
		inflater = activity.getLayoutInflater();
		// The default logo stands in for an avatar while it loads and when loading fails.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true) // 启用内存缓存
		.cacheOnDisc(true)
		.cacheOnDisk(true)// 启用外存缓存
		.showImageOnFail(R.drawable.n_normal_logo)
		.showStubImage(R.drawable.n_normal_logo)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build()
		;
	}
	public List<AuctionOptionVo> getAuctionOptionVos() {
		return auctionOptionVos;
	}
	public void setAuctionOptionVos(List<AuctionOptionVo> auctionOptionVos) {
		this.auctionOptionVos = auctionOptionVos;
	}

	@Override
	public int getCount() {
		return auctionOptionVos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the AuctionOptionVo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView view = null;
		// Inflation and child lookups happen only for a new row. A recycled row reuses the holder
		// stored in its tag.
		if(convertView==null){
			view = new ItemView();
			convertView = inflater.inflate(R.layout.attend_auction_listview_item, null);
			view.circleImageView = (CircleImageView) convertView.findViewById(R.id.circleImageView1);
			view.high_imageview = (ImageView) convertView.findViewById(R.id.high_imageview);
			view.name_textview = (TextView) convertView.findViewById(R.id.name_textview);
			view.city_textview = (TextView) convertView.findViewById(R.id.city_textview);
			view.integral_textview = (TextView) convertView.findViewById(R.id.integral_textview);
			view.date_textview = (TextView) convertView.findViewById(R.id.date_textview);
			convertView.setTag(view);
		}else{
			view = (ItemView) convertView.getTag();
		}
		final AuctionOptionVo c = auctionOptionVos.get(position);
		// An avatar is loaded only for a non-empty URL. Otherwise the default logo is set
		// explicitly so a recycled row does not keep the previous person's avatar.
		if(c.user!=null && c.user.headimage!=null && !c.user.headimage.equals("")){
			imageLoader.displayImage(c.user.headimage, view.circleImageView, options);
		}
		else{
			view.circleImageView.setImageResource(R.drawable.n_normal_logo);
		}
		// auction_time is a numeric string; a non-numeric value throws NumberFormatException here.
		// When it is null the date text is cleared, so a recycled row does not keep its old date.
		if(c.auction_time!=null){
		view.date_textview.setText(DateUtil.getStringDate1(Long.parseLong(c.auction_time)));	
		}
		else{
		view.date_textview.setText("");
		}
		// c.user may be null, as the avatar check above allows; the phone
		// number shows when there is no nickname.
		if(c.user!=null && c.user.nickname!=null && !c.user.nickname.equals(""))
		{
		view.name_textview.setText(c.user.nickname);
		}
		else{
		view.name_textview.setText(c.user!=null ? c.user.cellphone : null);	
		}
		// Both branches set the icon visibility and all four text colors, because a recycled row
		// may have been row 0 before. On other rows the score uses its own price color, unlike the
		// other texts.
		if(position==0){
			view.high_imageview.setVisibility(View.VISIBLE);
			view.name_textview.setTextColor(mActivity.getResources().getColor(R.color.auction_top_color));
			view.date_textview.setTextColor(mActivity.getResources().getColor(R.color.auction_top_color));
			view.integral_textview.setTextColor(mActivity.getResources().getColor(R.color.auction_top_color));
			view.city_textview.setTextColor(mActivity.getResources().getColor(R.color.auction_top_color));
		}else{
			view.high_imageview.setVisibility(View.GONE);
			view.name_textview.setTextColor(mActivity.getResources().getColor(R.color.black));
			view.date_textview.setTextColor(mActivity.getResources().getColor(R.color.black));
			view.integral_textview.setTextColor(mActivity.getResources().getColor(R.color.auction_price_color));
			view.city_textview.setTextColor(mActivity.getResources().getColor(R.color.black));
			
		}
		// Both texts are always written, and a null value clears them.
		view.city_textview.setText(c.user!=null ? c.user.cellphone_attribution : null);
		view.integral_textview.setText(c.auction_score);
		
		// The listener is replaced on every bind so it captures this row's c. A tap does nothing
		// when there is no avatar URL.
		view.circleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(c.user!=null && c.user.headimage!=null &&!c.user.headimage.equals("")){
					onLogoPopupClick(v,c.user.headimage);
				}
			}
		});
		return convertView;
	}
	
	public class ItemView{
		CircleImageView circleImageView;
		ImageView high_imageview ;
		//姓名
		TextView name_textview;
		//归属地
		TextView city_textview;
		//积分
		TextView integral_textview;
		//时间
		TextView date_textview;
	}
	/**
	 * 显示头像大图弹窗
	 */
	private void onLogoPopupClick(final View weight,final String imgUrl) {
		// Builds a new match-parent popup on each call from image_popup_dialog, which contains the
		// close button and the PhotoView.
		View content_view = mActivity.getLayoutInflater().inflate(
				R.layout.image_popup_dialog, null, false);
		popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(content_view);
		Button close_btn =  (Button) content_view
				.findViewById(R.id.close_btn);
		PhotoView imageView = (PhotoView) content_view.findViewById(R.id.photo_imageview);
	    
		//关闭按钮
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the popup that is current when the button is tapped.
				popupWindow.dismiss();
				LogUtil.d("test", "photo click..");
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		// The background drawable lets outside touches and the back key dismiss the popup, which
		// is focusable and outside-touchable.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A popup created a few lines above is not yet showing, so this call takes the else
		// branch. It starts loading imgUrl and shows the popup at the bottom of the tapped view's
		// window.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			imageLoader.displayImage(imgUrl, imageView);
			popupWindow.showAtLocation(weight, Gravity.BOTTOM, 0, 0);

		}
	}
	
}
