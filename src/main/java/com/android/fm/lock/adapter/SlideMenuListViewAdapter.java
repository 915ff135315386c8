/*
 * Fills the side menu with fixed rows, each pairing an icon from the icons array with a title from
 * the left_menu_array string resource at the same index. The row count comes from titles, and both
 * arrays are read by position, so they must stay in the same order and icons must have at least as
 * many entries as titles. getItem and getItemId both return the position itself, so callers
 * identify menu entries by index.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;

public class SlideMenuListViewAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Order must match left_menu_array entry by entry, because index i supplies the icon for title
	 * i.
	 */
	int[] icons = new int[]{
			R.drawable.n_icon_account,
			R.drawable.cbhb,
			R.drawable.wdjp_icon,
			R.drawable.new_icon_invite,
			R.drawable.n_icon_contact,
			R.drawable.n_icon_menu_setting
	};
	
	String[] titles;
	
	public SlideMenuListViewAdapter(Activity activity){
		inflater = activity.getLayoutInflater();
		titles = activity.getResources().getStringArray(R.array.left_menu_array);
	}
	
	@Override
	public int getCount() {
		return titles.length;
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
		
		ItemView itemView = null;
		// Inflates and caches the two child views only when no recycled row is offered, and
		// otherwise reuses the holder from the tag.
		if (convertView == null)
		{
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.left_menu_item,
					null);
			itemView.imageView = (ImageView)convertView.findViewById(R.id.img);
			itemView.title_textview = (TextView)convertView.findViewById(R.id.title_textview);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		
		itemView.imageView.setImageResource(icons[position]);
		itemView.title_textview.setText(titles[position]);
		return convertView;
	}

	public class ItemView
	{
		public ImageView imageView;
		public TextView title_textview;
	}
	
}
