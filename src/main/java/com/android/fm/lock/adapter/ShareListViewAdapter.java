/*
 * Shows shared posts as list rows, each with a thumbnail loaded by Universal Image Loader, the
 * post text and a delete control. A delete tap goes back to the owner through
 * RemoveDiyImageCallback. The owner supplies data through setData and the callback through the
 * constructor or setCallback, and getView reads both each time a row is bound. One set of display
 * options, built in the constructor, is reused for every image load.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.model.Picture;
import com.android.fm.lock.model.ShareList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShareListViewAdapter extends BaseAdapter{

	private Activity mActivity = null;
	private LayoutInflater inflater;
	/**
	 * This is the shared singleton, which must be initialized before displayImage is called;
	 * FMApplication.initImageLoader does that in onCreate.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	List<ShareList> data = new ArrayList<ShareList>();
	RemoveDiyImageCallback callback;
	DisplayImageOptions options;
	
	public RemoveDiyImageCallback getCallback() {
		return callback;
	}

	public void setCallback(RemoveDiyImageCallback callback) {
		this.callback = callback;
	}

	public List<ShareList> getData() {
		return data;
	}

	public void setData(List<ShareList> data) {
		this.data = data;
	}

	public ShareListViewAdapter(Activity activity,RemoveDiyImageCallback removeDiyImageCallback){
		mActivity = activity;
		inflater = mActivity.getLayoutInflater();
		this.callback = removeDiyImageCallback;
		
		// Images are cached in memory and on disk, and RGB_565 decodes at 2 bytes per pixel
		// instead of 4 for ARGB_8888, which halves bitmap memory but drops alpha.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when entries are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ItemView itemView = null;
		if (convertView == null)
		{
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.share_list_item,
					null);
			itemView.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			itemView.contentTextView = (TextView)convertView.findViewById(R.id.content_textview);
			itemView.del_textview = (TextView)convertView.findViewById(R.id.del_textview);
			itemView.line_textview = (TextView)convertView.findViewById(R.id.line_textview);
			
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		
		ShareList shareData = data.get(position);
		Log.d("test", "pic path:"+shareData.getPicture());
		
		Picture picture = shareData.getPicture();
		// Loads only when a thumbnail path is present; a null path throws here. A recycled row
		// with no picture has its image cleared.
		if(picture != null && !picture.getThumb_img().equals("")){
			imageLoader.displayImage(shareData.getPicture().getThumb_img(),itemView.imageView,options);
		}else{
			// Cancelling first stops a download still pending from this recycled view's previous
			// position from landing on a row that has no picture.
			imageLoader.cancelDisplayTask(itemView.imageView);
			itemView.imageView.setImageDrawable(null);
		}
		
		// Only the last row hides its separator, so with 5 items position 4 hides it; the else
		// branch matters because a recycled view may have been the last row before.
		if(position == data.size()-1){
			itemView.line_textview.setVisibility(View.GONE);
		}else{
			itemView.line_textview.setVisibility(View.VISIBLE);
		}
		
		itemView.contentTextView.setText(shareData.getContent());
		// A new listener replaces the previous one on every bind, and the captured final position
		// makes a tap report the index this row is currently bound to; callback must be non-null
		// by the time of the tap.
		itemView.del_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callback.delImg(position);
			}
		});
		
		return convertView;
	}

	public class ItemView
	{
		TextView contentTextView;
		TextView del_textview;
		ImageView imageView;
		TextView line_textview;
	}
	
	/**
	 * Implemented by the adapter's owner; delImg receives the data index of the row whose delete
	 * control was tapped.
	 */
	public interface RemoveDiyImageCallback{
		public void delImg(int position);
		public void changeImg(int position); //change image info
	}
	
}
