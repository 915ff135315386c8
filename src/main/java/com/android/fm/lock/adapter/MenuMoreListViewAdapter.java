package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fm.lock.R;

/**
 * Rows of the "more" popup menu, one per entry of the string array given to setMore.
 */
public class MenuMoreListViewAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	String[] more = new String[0];

	public MenuMoreListViewAdapter(Activity activity){
		inflater = activity.getLayoutInflater();
	}

	public String[] getMore() {
		return more;
	}

	public void setMore(String[] more) {
		this.more = more;
	}

	@Override
	public int getCount() {
		return more.length;
	}

	@Override
	public Object getItem(int position) {
		return more[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if (convertView == null)
		{
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.menu_more_listview_item,
					null);
			itemView.more_item_textview = (TextView)convertView.findViewById(R.id.more_item_textview);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		itemView.more_item_textview.setText(more[position]);
		return convertView;
	}

	public class ItemView
	{
		public TextView more_item_textview;
	}

}
