/*
 * Shows operation records as rows with a logo, the target name, a date, a type label and a fixed
 * count line. getView reuses rows through the ItemView holder and formats each record's addtime as
 * a date. It maps the numeric type to one of three labels and loads the logo asynchronously from
 * IMAGE_URL plus the record's target path, fading it in when loading completes. The record list is
 * replaced through setList, after which the caller must notify the adapter.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.http.HttpUrlUtil;
import com.android.fm.lock.model.OptRecordVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class OptRecordListViewAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Activity mActivity = null;
	private List<OptRecordVo.OptRecord>list = new ArrayList<OptRecordVo.OptRecord>();
	
	/**
	 * Dates are formatted in the device's default time zone. new Date takes milliseconds since the
	 * epoch, so an addtime of 86400000 shows as 1970-01-02 when the zone is UTC.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public OptRecordListViewAdapter(Activity activity) {
		this.mActivity = activity;
		inflater = activity.getLayoutInflater();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public List<OptRecordVo.OptRecord> getList() {
		return list;
	}

	public void setList(List<OptRecordVo.OptRecord> list) {
		this.list = list;
	}
	
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the record.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if(convertView == null){
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.opt_record_listview_item, null);
			itemView.logo_imageview = (ImageView) convertView.findViewById(R.id.logo_imageview);
			itemView.title_textview = (TextView) convertView.findViewById(R.id.title_textview);
			itemView.number_textview = (TextView) convertView.findViewById(R.id.number_textview);
			itemView.type_textview = (TextView) convertView.findViewById(R.id.type_textview);
			itemView.date_textview = (TextView) convertView.findViewById(R.id.date_textview);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		OptRecordVo.OptRecord opt = list.get(position);
		itemView.title_textview.setText(opt.getTargetName());
		String sd = sdf.format(new Date(opt.getAddtime()));
		itemView.date_textview.setText(sd);
		
		// Type 1 labels the row as a merchant and 2 as a merchant advert. Any other value,
		// including 0, falls through to the points-product label.
		if(opt.getType() == 1){
			itemView.type_textview.setText("商户");
		}else if(opt.getType() == 2){
			itemView.type_textview.setText("商户广告");
		}else{
			itemView.type_textview.setText("积分商品");
		}
		
		// The count 100 is a literal in the HTML, rendered in red. It is the same for every row,
		// whatever the record holds.
		itemView.number_textview.setText(Html.fromHtml("已有<font color='#c5132c'>100</font>人收藏"));
		
		imageLoader.displayImage(HttpUrlUtil.IMAGE_URL+opt.getTargetUrl(), itemView.logo_imageview, options, new ImageLoadingListener() {
			// Every getView call creates a new listener with its own empty list. contains is
			// therefore false on each completion, and every successful load fades in.
			List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						// Fades the bitmap in over 500 ms.
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		return convertView;
	}

	public class ItemView{
		public ImageView logo_imageview;
		public TextView title_textview;
		public TextView number_textview;
		public TextView type_textview;
		public TextView date_textview;
	}
}
