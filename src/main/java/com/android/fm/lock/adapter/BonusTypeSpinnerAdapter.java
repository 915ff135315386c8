package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of merchant type names; the spinner position is the index into mList.
 */
public class BonusTypeSpinnerAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	List<String> mList = new ArrayList<String>();

	public BonusTypeSpinnerAdapter(Activity activity){
		inflater = activity.getLayoutInflater();
	}

	public void setmList(List<String> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bindView(int position, View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mList.get(position));
		return convertView;
	}

}
