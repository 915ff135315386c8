/*
 * Shows one page of emoticons as a grid, each cell an ImageView set to the bitmap of the EmoVo at
 * that position. QQCEmoViewPagerAdapter creates one of these per page and hands it that page's
 * sublist.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.fm.lock.R;
import com.android.fm.lock.model.EmoVo;

import java.util.ArrayList;
import java.util.List;

public class QQCEmoGridViewAdapter extends BaseAdapter {

	List<EmoVo> emoVos = new ArrayList<EmoVo>();
	private LayoutInflater inflater;
	private Context mContext;

	public QQCEmoGridViewAdapter(Activity mActivity) {
		this.mContext = mActivity;
		inflater = mActivity.getLayoutInflater();
	}

	public List<EmoVo> getEmoVos() {
		return emoVos;
	}

	/**
	 * Replaces the list reference. It must not be null, since getCount calls size on it.
	 */
	public void setEmoVos(List<EmoVo> emoVos) {
		this.emoVos = emoVos;
	}

	@Override
	public int getCount() {
		return emoVos.size();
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
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.qqc_emo_grid_item, null);
			holder.qqc_emo_imageview = (ImageView) contentView
					.findViewById(R.id.qqc_emo_imageview);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		
		// Cells are recycled, so the bitmap is set on every call, replacing any image left from an
		// earlier position.
		holder.qqc_emo_imageview.setImageBitmap(emoVos.get(position).getBitmap());

		return contentView;
	}

	private class ViewHolder {
		ImageView qqc_emo_imageview;
	}

}
