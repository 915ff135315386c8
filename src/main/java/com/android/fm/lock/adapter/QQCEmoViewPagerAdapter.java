/*
 * Pages a set of emoticon grids, where lists holds one sublist per page. instantiateItem inflates
 * a page, gives its sublist to a new QQCEmoGridViewAdapter, and turns cell taps into calls on the
 * EmoItemSelectedCallBack passed to the constructor. Each page's view is itself the key object, so
 * isViewFromObject compares views and destroyItem removes that view.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.fm.lock.R;
import com.android.fm.lock.model.EmoVo;

import java.util.ArrayList;
import java.util.List;

public class QQCEmoViewPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private List<List<EmoVo>> lists = new ArrayList<List<EmoVo>>();
	Activity mActivity;

	/**
	 * Reassigned on every instantiateItem call, so it refers only to the grid adapter of the page
	 * built last.
	 */
	QQCEmoGridViewAdapter emoGridViewAdapter;

	EmoItemSelectedCallBack emoItemSelectedCallBack;

	public QQCEmoViewPagerAdapter(Activity mActivity, EmoItemSelectedCallBack callBack) {
		inflater = mActivity.getLayoutInflater();
		this.mActivity = mActivity;
		this.emoItemSelectedCallBack = callBack;
	}

	public List<List<EmoVo>> getLists() {
		return lists;
	}

	public void setLists(List<List<EmoVo>> lists) {
		this.lists = lists;
	}

	@Override
	public void finishUpdate(View arg0) {
		
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	/**
	 * Removes the page view from the container.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewGroup) arg0).removeView((View) arg2);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// True only for the view that instantiateItem returned, since that method returns the page
		// view itself as the key.
		return arg0.equals(arg1);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	/**
	 * Returns null, so no pager state is saved and restoreState has nothing to restore.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
		
	}

	@Override
	public Object instantiateItem(View arg0, final int position) {
		View gridview_form = inflater.inflate(R.layout.qqc_emo_view_pager_item,(ViewGroup) arg0, false);
		GridView gridView = (GridView) gridview_form.findViewById(R.id.qqc_emo_grid_view);
		emoGridViewAdapter = new QQCEmoGridViewAdapter(mActivity);
		emoGridViewAdapter.setEmoVos(lists.get(position));
		gridView.setAdapter(emoGridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Delete cells are fixed by index: pages 0 and 1 at cell 27, and page 2 at cell 7. Any
			// other page and cell goes to onEmoSelected, so a tap on page 1, cell 4 calls
			// onEmoSelected(1, 4).
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// the last cell of each page is the delete key
				if(position == 0 && pos == 27 || position == 1 && pos ==27 || position == 2 && pos == 7){
					Log.d("test", "del" + position + "--" + pos);
					emoItemSelectedCallBack.onDelEmo();
				}else{
					emoItemSelectedCallBack.onEmoSelected(position, pos);
				}
				

			}
		});

		gridView.setTag(position);

		((ViewGroup) arg0).addView(gridview_form, 0);
		// The page has just been added to the container at index 0, and the same view is returned
		// as the key object.
		return gridview_form;
	}

	/**
	 * Implemented by the pager's owner. onEmoSelected receives the page and cell index of a tapped
	 * emoticon, and onDelEmo a tap on a delete cell.
	 */
	public interface EmoItemSelectedCallBack {
		void onEmoSelected(int tabItemPosition,int gridItemPostion);
		void onDelEmo();
	}

}
