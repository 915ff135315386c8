/*
 * Shows images picked for upload in a grid, where the final cell acts as an add button and every
 * other cell carries a delete button. Taps go to the owner through RemoveImgCallback: removeClick
 * with the cell's position, or addImgClick from the last cell. The owner must keep the list's
 * final entry as the add placeholder, and must set the callback before any tap.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.android.fm.lock.R;
import com.android.fm.lock.vo.UploadData;

import java.util.ArrayList;
import java.util.List;

public class UploadImgGridViewAdapter extends BaseAdapter{

	private Activity mActivity = null;
	private LayoutInflater inflater;
	RemoveImgCallback removeImgCallback;
	
	/**
	 * Each entry's bitmap field is shown as-is; the last entry's bitmap is the add-button image.
	 */
	List<UploadData> uploadDatas = new ArrayList<UploadData>();
	

	public UploadImgGridViewAdapter(Activity activity){
		mActivity = activity;
		inflater = mActivity.getLayoutInflater();
	}
	
	
	public List<UploadData> getUploadDatas() {
		return uploadDatas;
	}


	public void setUploadDatas(List<UploadData> UploadDatas) {
		this.uploadDatas = UploadDatas;
	}


	public RemoveImgCallback getRemoveImgCallback() {
		return removeImgCallback;
	}


	public void setRemoveImgCallback(RemoveImgCallback removeImgCallback) {
		this.removeImgCallback = removeImgCallback;
	}


	@Override
	public int getCount() {
		return uploadDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return uploadDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ItemView itemView = null;
		if (convertView == null)
		{
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.upload_img_grid_itemview,
					null);
			itemView.upload_imgview = (ImageView)convertView.findViewById(R.id.upload_imgview);
			itemView.del_textview = (Button)convertView.findViewById(R.id.del_textview);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		
		
		// The image is set before the branch below because every cell, including the add cell,
		// displays its entry's bitmap.
		itemView.upload_imgview.setImageBitmap(uploadDatas.get(position).bitmap);
		
		// With 3 entries, position 2 becomes the add cell with no delete button, and positions 0
		// and 1 get delete buttons.
		if(uploadDatas.size()>0 && uploadDatas.size()-1 == position){//添加最后一个添加图片布局
			itemView.del_textview.setVisibility(View.GONE);
			itemView.upload_imgview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeImgCallback.addImgClick();
				}
			});
		}else{
			itemView.del_textview.setVisibility(View.VISIBLE);
			// setOnClickListener makes a view clickable, so a recycled view that was once the add
			// cell would still fire addImgClick; turning clicks off here stops that.
			itemView.upload_imgview.setClickable(false);
			itemView.del_textview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The captured final position is the index this cell was bound to, which the
					// owner uses to remove the matching entry.
					removeImgCallback.removeClick(position);
				}
			});
		}
		
		return convertView;
	}

	public class ItemView
	{
		ImageView upload_imgview;
		Button del_textview;
	}
	
	public interface RemoveImgCallback{
		public void removeClick(int position);
		public void addImgClick();
	}
	
}
