/*
 * Binds a list of DiyUpload entries to rows that each show a thumbnail, an editable description
 * and a delete control. Rows are recycled through the ItemView holder kept as the view tag. A
 * delete tap is passed on to the RemoveDiyImageCallback with the row position. Typing in a row
 * writes the text straight back into that row's DiyUpload through setTitle, so the list returned
 * by getDiyUploads carries the edits.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.DiyUpload;
import com.android.fm.lock.http.HttpUrlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DiyBooksListViewAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Activity mActivity = null;
	/**
	 * The list is held by reference. setDiyUploads swaps it without notifying the adapter, so the
	 * caller must call notifyDataSetChanged before the rows redraw. Edits typed into rows land in
	 * whatever list the caller passed in.
	 */
	List<DiyUpload> diyUploads = new ArrayList<DiyUpload>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * The callback is invoked without a null check, so one must be set before any delete tap.
	 * changeImg is never called from this adapter.
	 */
	RemoveDiyImageCallback callback;
	public RemoveDiyImageCallback getCallback() {
		return callback;
	}

	public void setCallback(RemoveDiyImageCallback callback) {
		this.callback = callback;
	}
	
	public interface RemoveDiyImageCallback{
		public void delImg(int position);
		public void changeImg(int position);
	}

	public DiyBooksListViewAdapter(Activity activity,RemoveDiyImageCallback imageCallback) {
		this.mActivity = activity;
		inflater = activity.getLayoutInflater();
		this.callback = imageCallback;
		// RGB_565 stores two bytes per pixel instead of four and drops alpha. Loaded thumbnails
		// are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	
	public List<DiyUpload> getDiyUploads() {
		return diyUploads;
	}

	public void setDiyUploads(List<DiyUpload> diyUploads) {
		this.diyUploads = diyUploads;
	}

	@Override
	public int getCount() {
		return diyUploads.size();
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
		ItemView itemView = null;
		if(convertView == null){
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.diy_book_listview_item, null);
			itemView.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			itemView.description_edittext = (EditText) convertView.findViewById(R.id.description_edittext);
			itemView.del_textview = (TextView) convertView.findViewById(R.id.del_textview);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		
		DiyUpload diyUpload = diyUploads.get(position);
		
		imageLoader.displayImage(HttpUrlUtil.IMAGE_URL+diyUpload.thumb_img, itemView.imageview, options);
		
		
		itemView.del_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.delImg(position);
			}
		});
		
		// A recycled view still carries the watcher bound to its previous position. Without
		// removing it, edits made here would also be written into that older DiyUpload.
		if(itemView.watcher != null){
			itemView.description_edittext.removeTextChangedListener(itemView.watcher);
		}
		itemView.watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Looks the item up through the getter when the edit happens, using the position
				// captured when this row was bound.
				DiyUpload diyUpload = getDiyUploads().get(position);
				diyUpload.setTitle(s.toString());
			}
		};
		itemView.description_edittext.addTextChangedListener(itemView.watcher);
		
		return convertView;
	}

	public class ItemView{
		EditText description_edittext;
		ImageView imageview;
		TextView del_textview;
		TextWatcher watcher;
	}
}
