/*
 * Binds AddressVo entries to list rows showing name, phone and address, with a default label
 * visible only when the entry's inuse value is "1". Rows are recycled through an ItemView holder
 * kept in each view's tag.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.vo.AddressVo;

import java.util.ArrayList;
import java.util.List;

public class AddressBookListViewAdapter extends BaseAdapter{
	private Activity mActivity = null;
	private LayoutInflater inflater;
	/**
	 * setList swaps this reference without calling notifyDataSetChanged, so the caller has to
	 * trigger the refresh.
	 */
	List<AddressVo> list = new ArrayList<AddressVo>();

	public AddressBookListViewAdapter(Activity activity) {
		this.mActivity = activity;
		inflater = activity.getLayoutInflater();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	public List<AddressVo> getList() {
		return list;
	}
	public void setList(List<AddressVo> list) {
		this.list = list;
	}
	@Override
	public Object getItem(int arg0) {
		// Returns the position as an Integer, not the AddressVo at that position.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// A fresh row gets its four TextViews looked up once and cached in the tag; recycled rows
		// read them back from the tag.
		if(convertView == null){
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.address_listview_item, null);
			itemView.username_textview = (TextView) convertView.findViewById(R.id.username_textview);
			itemView.is_default_textview = (TextView) convertView.findViewById(R.id.is_default_textview);
			itemView.user_tel_textview = (TextView) convertView.findViewById(R.id.user_tel_textview);
			itemView.address_detail_textview = (TextView) convertView.findViewById(R.id.address_detail_textview);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		AddressVo address = list.get(position);
		itemView.username_textview.setText(address.getRealname());
		itemView.address_detail_textview.setText(address.getAddress());
		itemView.user_tel_textview.setText(address.getCellphone());
		// equals is called on getInuse(), so an entry with a null inuse value throws here.
		if(address.getInuse().equals("1")){
			itemView.is_default_textview.setVisibility(View.VISIBLE);
		}else{
			itemView.is_default_textview.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Holder for one row's views, stored with setTag.
	 */
	public class ItemView{
		public TextView username_textview;
		public TextView is_default_textview;
		public TextView user_tel_textview;
		public TextView address_detail_textview;
		
	}
}
