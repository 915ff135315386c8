/*
 * Backs a horizontal list of advert type titles, each with a cursor image that is visible only on
 * rows flagged true in the selection map. initMaps marks the first row as selected, and selectItem
 * moves the flag to another row and redraws. getView unboxes the flag for each position, so
 * initMaps or selectItem must have filled an entry for every position after setList and before the
 * list is drawn.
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
import com.android.fm.lock.vo.AdvertTypeVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HorizontalAdvertListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity mActivity = null;
	List<AdvertTypeVo> list = new ArrayList<AdvertTypeVo>();
	
	Map<Integer, Boolean> maps = new HashMap<Integer, Boolean>();

	public HorizontalAdvertListViewAdapter( Activity activity ){
		mActivity = activity; 
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}
	

	public List<AdvertTypeVo> getList() {
		return list;
	}
	
	public void setList(List<AdvertTypeVo> list) {
		this.list = list;
	}

	/**
	 * With three items the map becomes {0:true, 1:false, 2:false}; an empty list adds nothing.
	 */
	public void initMaps(){
		for( int i=0; i<list.size();i++ ){
			if(i==0){
				maps.put(i, true);
			}else{
				maps.put(i, false);
			}
		}
	}
	
	/**
	 * Clears every flag in the current list range, then sets pos to true. A pos outside the range
	 * still gets a true entry. notifyDataSetChanged makes the views redraw, so the cursor moves to
	 * the new row.
	 */
	public void selectItem(int pos){
		for( int i=0; i<list.size();i++ ){
			maps.put(i, false);
		}
		getMaps().put(pos, true);
		this.notifyDataSetChanged();
	}
	
	public Map<Integer, Boolean> getMaps() {
		return maps;
	}

	public void setMaps(Map<Integer, Boolean> maps) {
		this.maps = maps;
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
			convertView = inflater.inflate( R.layout.advert_type_item, null );
			itemView.name_textview = (TextView)convertView.findViewById(R.id.title_textview);
			itemView.cursor = (ImageView)convertView.findViewById(R.id.cursor);			
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView)convertView.getTag();
		}
		itemView.name_textview.setText(list.get(position).title);
		
		// Auto-unboxing a missing entry throws NullPointerException, so the map must cover this
		// position.
		if( getMaps().get(position) ){
			itemView.cursor.setVisibility(View.VISIBLE);
		 }else{
			itemView.cursor.setVisibility(View.GONE);
		 }

		return convertView;
	}
	
	public class ItemView{
		TextView name_textview;
		ImageView cursor;


	}


}
