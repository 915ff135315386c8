/*
 * Shows news categories as list rows with an icon, a title and either a subscribe or an
 * unsubscribe button, chosen by each record's subscribe flag. Button taps go to the AddSubCallback
 * given to the constructor, with the category id and a flag: 1 to subscribe, 0 to cancel. The
 * adapter never changes the flag itself, so the buttons swap only when getView runs again on
 * updated records.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.vo.NewsCategoryVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsBookListViewAdapter extends BaseAdapter {

	private Activity mActivity = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	List<NewsCategoryVo> list = new ArrayList<NewsCategoryVo>();
	private LayoutInflater inflater;
	DisplayImageOptions options;
	AddSubCallback addSubCallback;//添加订阅回调

	public NewsBookListViewAdapter(Activity mActivity,AddSubCallback addSubCallback) {
		this.mActivity = mActivity;
		inflater = mActivity.getLayoutInflater();
		// Built once and reused for every icon. Images are cached in memory and on disk, decoded
		// as RGB_565, and a loading drawable is shown while an image loads and when it fails.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.normal_loading)
				.showStubImage(R.drawable.normal_loading)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
			this.addSubCallback  = addSubCallback;
	}

	public List<NewsCategoryVo> getList() {
		return list;
	}

	public void setList(List<NewsCategoryVo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.n_news_book_listview_item, null);
			itemView.news_item_imageview = (ImageView) convertView.findViewById(R.id.news_item_imageview);
			itemView.news_title_textview = (TextView) convertView.findViewById(R.id.news_title_textview);
			itemView.is_sub_btn = (Button) convertView.findViewById(R.id.is_sub_btn);
			itemView.cancle_sub_btn  = (Button) convertView.findViewById(R.id.cancle_sub_btn);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		final NewsCategoryVo vo = list.get(position);
	
		itemView.news_title_textview.setText(vo.title);
		// Exactly one of the two buttons is visible, and both are set each time so a recycled row
		// does not keep the previous record's state.
		if(!vo.subscribe){
			itemView.is_sub_btn.setVisibility(View.VISIBLE);
			itemView.cancle_sub_btn.setVisibility(View.GONE);
		}else{
			itemView.is_sub_btn.setVisibility(View.GONE);
			itemView.cancle_sub_btn.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(vo.icon,itemView.news_item_imageview,options);
		
		itemView.is_sub_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are reattached on every bind so they capture this row's record, not
				// the one the recycled view showed before.
				addSubCallback.addSubClick(vo.id,1);
			}
		});
		
		itemView.cancle_sub_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSubCallback.addSubClick(vo.id,0);
			}
		});

		return convertView;
	}

	/**
	 * Holder stored in the row tag so reused rows skip findViewById.
	 */
	public class ItemView {
		TextView news_title_textview;
		ImageView news_item_imageview;
		Button is_sub_btn;
		Button cancle_sub_btn;
		
	}
	
	 //订阅接口
    public interface AddSubCallback{
    	public void addSubClick(int id,int flag);
    }

}
