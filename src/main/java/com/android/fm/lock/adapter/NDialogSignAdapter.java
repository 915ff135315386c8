/*
 * Feeds a daily sign-in grid with one cell per entry of the sign_date_array resource, each showing
 * its date label and the points at the same index of sign_score_array, which therefore must be at
 * least as long. A cell uses the checked icon and backgrounds when isSignMap holds true for its
 * position, and the unreceived ones otherwise. The map starts with false for every position;
 * callers mark days through getIsSignMap() or swap in a whole map, and getView reads it afresh
 * each time a cell is bound.
 */
package com.android.fm.lock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 签到
 * 
 *
 */
public class NDialogSignAdapter extends BaseAdapter {

	/**
	 * Keyed by position from 0 to getCount()-1. A replacement map needs an entry for every
	 * position: getView unboxes the value, and a missing key yields null and a
	 * NullPointerException.
	 */
	Map<Integer, Boolean> isSignMap = new HashMap<Integer, Boolean>();

	// 每天签到的分值
	int signScore;
	private LayoutInflater mInflater;

	String[] mData;
	int[] mScores;

	public NDialogSignAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mData = context.getResources().getStringArray(R.array.sign_date_array);
		mScores = context.getResources().getIntArray(R.array.sign_score_array);
		// Must run after mData is loaded, because the loop length comes from it.
		initMaps();
	}

	private void initMaps() {
		for (int i = 0; i < mData.length; i++) {
			isSignMap.put(i, false);
		}

	}

	public Map<Integer, Boolean> getIsSignMap() {
		return isSignMap;
	}

	public void setIsSignMap(Map<Integer, Boolean> isSignMap) {
		this.isSignMap = isSignMap;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0; getItem returns the date label instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_dailysign_item,
					null);
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_dailysing_bg);
			viewHolder.txt_date = (TextView) convertView
					.findViewById(R.id.txt_date);
			viewHolder.imageview_ischeck = (ImageView) convertView
					.findViewById(R.id.imageview_ischeck);
			viewHolder.coin_imageview = (ImageView) convertView
					.findViewById(R.id.coin_imageview);
			
			viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		LogUtil.e("test",
				position + "--isselected:" + isSignMap.get(position));

		viewHolder.txt_date.setText(mData[position]);

        // mScores is read at the same position as mData, so a score of 10 at position 2 shows 10积分
        // under the third date.
        viewHolder.tv_value.setText(mScores[position]+ "积分");

		if (isSignMap.get(position)) {
			viewHolder.imageview_ischeck.setVisibility(View.VISIBLE);
			viewHolder.imageview_ischeck
					.setBackgroundResource(R.drawable.checked_icon);
			viewHolder.coin_imageview.setBackgroundResource(R.drawable.integral);
			viewHolder.layout.setBackgroundResource(R.drawable.checked_bg);
		} else {
			// The icon is set in both branches but hidden with INVISIBLE rather than GONE, so it
			// still takes its space and checked and unchecked cells keep the same layout.
			viewHolder.imageview_ischeck
					.setBackgroundResource(R.drawable.checked_icon);
			viewHolder.imageview_ischeck.setVisibility(View.INVISIBLE);
			viewHolder.coin_imageview
					.setBackgroundResource(R.drawable.unreceipted_icon);
			viewHolder.layout.setBackgroundResource(R.drawable.unreceipted_bg);
		}

		return convertView;
	}

	private class ViewHolder {
		RelativeLayout layout;
		TextView txt_date;
		ImageView imageview_ischeck;
		ImageView coin_imageview;
		TextView tv_value;

	}

}
