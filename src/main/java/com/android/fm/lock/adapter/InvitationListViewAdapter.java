/*
 * Lists invited users, showing a display name, an invitation time, a count of their own followers
 * and an avatar. The avatar is loaded through the shared Universal Image Loader instance with
 * memory and disk caching. A default logo shows while it loads, when it fails and when there is no
 * avatar URL. The adapter-wide displayedImages list lets the fade-in run only the first time each
 * URL completes, across all rows.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.vo.FansVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class InvitationListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mActivity = null;
	List<FansVo> fans = new ArrayList<FansVo>();
	SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd");

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * The synchronized wrapper serializes individual contains and add calls made from the loading
	 * callbacks.
	 */
	List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	
	public InvitationListViewAdapter( Activity activity ){
		mActivity = activity; 
		this.inflater = activity.getLayoutInflater();
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory
		// but drops alpha.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageOnFail( R.drawable.n_normal_logo )
		.showStubImage( R.drawable.n_normal_logo )
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return this.fans.size();
	}
	
	public List<FansVo> getFans() {
		return fans;
	}

	public void setFans(List<FansVo> fans) {
		this.fans = fans;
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
	public View getView( final int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if( convertView == null ){
			itemView = new ItemView();
			convertView = inflater.inflate( R.layout.invitation_listview_item, null );
			itemView.logo_imageview = (ImageView)convertView.findViewById(R.id.logo_imageview);
			itemView.title_textview = (TextView)convertView.findViewById(R.id.title_textview);
			itemView.number_textview = (TextView)convertView.findViewById(R.id.number_textview);
			itemView.type_textview = (TextView)convertView.findViewById(R.id.type_textview);
			itemView.date_textview = (TextView)convertView.findViewById(R.id.date_textview);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView)convertView.getTag();
		}
		
		FansVo vo = fans.get(position);
		
		String name = vo.nickname;
		
		// When the nickname is null or empty, the cellphone number is shown instead.
		if (name==null||name.equals("")) {
			name = vo.cellphone;
		}
		
		itemView.title_textview.setText( name);
		
		// register_time must be a decimal long string; null or non-numeric text makes
		// Long.parseLong throw NumberFormatException.
		itemView.date_textview.setText("邀请时间:"+DateUtil.getStringDateY1(Long.parseLong(vo.register_time))  );
		
		itemView.number_textview.setText(vo.childcount+"个粉丝");

		// Only a non-empty headimage URL starts a load; otherwise the else branch resets the row.
		if (vo.headimage!=null&&!vo.headimage.equals("")) {
			imageLoader.displayImage(vo.headimage, itemView.logo_imageview, options, new ImageLoadingListener() {
				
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
						// displayedImages is shared by all listeners of this adapter, so the
						// fade-in runs once per URL rather than on every load completion.
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(imageUri);
					  }
				  }
				}
				
				// This field aliases the adapter's list rather than copying it, so the lookup in
				// onLoadingComplete reads the same list as the adapter.
				List<String> displayedImages = InvitationListViewAdapter.this.displayedImages;

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
		}else{
			// Cancelling any pending load on this recycled ImageView keeps an earlier row's avatar
			// from arriving later and replacing the default logo.
			imageLoader.cancelDisplayTask(itemView.logo_imageview);
			itemView.logo_imageview.setImageResource(R.drawable.n_normal_logo);
		}
		
		
	
		return convertView;
	}
	
	public class ItemView{
		public TextView title_textview;
		public TextView number_textview;
		public TextView type_textview;
		public TextView date_textview;
		public ImageView logo_imageview;
	}

}
