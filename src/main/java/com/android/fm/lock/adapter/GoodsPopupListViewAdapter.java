/*
 * Supplies a popup list with one text row per CategoryVo, showing its title. Each row is drawn as
 * white text on red when its position is flagged true in the selection map, and black on white
 * otherwise. Callers swap the data list with setCategoryVos and can read or replace the flag map.
 * Neither setter triggers a redraw by itself.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.vo.CategoryVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsPopupListViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Activity mActivity = null;
	/**
	 * Held by reference, so a setCategoryVos list is read directly by getCount and getView.
	 */
	List<CategoryVo> categoryVos = new ArrayList<CategoryVo>();
	
	/**
	 * Maps position to a selected flag; getView treats a missing key the same as false.
	 */
	Map<Integer, Boolean> maps = new HashMap<Integer, Boolean>();
	
	public GoodsPopupListViewAdapter( Activity activity ){
		mActivity = activity; 
		this.inflater = activity.getLayoutInflater();
		initMaps();
	}
	
	public List<CategoryVo> getCategoryVos() {
		return categoryVos;
	}
	
	/**
	 * Puts false for every index of the current list. From the constructor the list is still
	 * empty, so nothing is added there. Calling it after setCategoryVos clears the flags for
	 * indexes 0 to size-1, but keys beyond the new size stay in the map.
	 */
	public void initMaps(){
		for(int i = 0; i < getCategoryVos().size(); i++){
			maps.put( i,  false);
		}
	}
	
	public Map<Integer, Boolean> getMaps() {
		return maps;
	}

	public void setMaps(Map<Integer, Boolean> maps) {
		this.maps = maps;
	}

	public void setCategoryVos(List<CategoryVo> categoryVos) {
		this.categoryVos = categoryVos;
	}

	@Override
	public int getCount() {
		return this.categoryVos.size();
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
		ItemView itemView;
		// A new row gets its TextView looked up once and stored as the tag; recycled rows reuse
		// that holder.
		if( convertView == null ){
			itemView = new ItemView();
			convertView = inflater.inflate( R.layout.popup_category_listview_item, null );
			itemView.category_item_textview = (TextView)convertView.findViewById(R.id.category_item_textview);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView)convertView.getTag();
		}
		
		CategoryVo vo = categoryVos.get(position);
		itemView.category_item_textview.setText(vo.title);
		
		// The null check lets positions that have no entry in maps draw as unselected instead of
		// failing on unboxing.
		if( maps.get(position) != null && maps.get(position).booleanValue() ){
			itemView.category_item_textview.setTextColor(mActivity.getResources().getColor(R.color.white));
			itemView.category_item_textview.setBackgroundColor(mActivity.getResources().getColor(R.color.red));
		}else{
			itemView.category_item_textview.setTextColor(mActivity.getResources().getColor(R.color.black));
			itemView.category_item_textview.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		}
		
		return convertView;
	}
	
	public class ItemView{
		public TextView category_item_textview;
	}

}
