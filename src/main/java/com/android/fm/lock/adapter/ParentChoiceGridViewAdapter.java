/*
 * Shows ChoiceItemVo entries as round buttons in a grid, each labelled with its description and
 * coloured by whether it is checked. The activity supplies the items through setChoiceItemVos and
 * a ChoiceGridViewAdapter.ChoiceItemCallback through the constructor. A tap only passes the
 * position to that callback; the adapter never changes an item on click, so a selection shows only
 * after the items change and the grid is redrawn. initMaps clears the check and sub_flag of every
 * item.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.fm.lock.R;
import com.android.fm.lock.model.ChoiceItemVo;
import com.android.fm.lock.widgets.CircleButton;

import java.util.ArrayList;
import java.util.List;

public class ParentChoiceGridViewAdapter extends BaseAdapter {
	
	private Activity mActivity = null;
	/**
	 * setChoiceItemVos keeps the caller's list itself, so the adapter and its owner share the same
	 * ChoiceItemVo objects.
	 */
	List<ChoiceItemVo> choiceItemVos = new ArrayList<ChoiceItemVo>(); 
	ChoiceGridViewAdapter.ChoiceItemCallback choiceItemCallback;
	public ParentChoiceGridViewAdapter(Activity activity, ChoiceGridViewAdapter.ChoiceItemCallback itemCallback) {
		this.mActivity = activity;
		this.inflater = activity.getLayoutInflater();
		this.choiceItemCallback = itemCallback;
		
	}
	
	public List<ChoiceItemVo> getChoiceItemVos() {
		return choiceItemVos;
	}

	public void setChoiceItemVos(List<ChoiceItemVo> choiceItemVos) {
		this.choiceItemVos = choiceItemVos;
	}
	
	/**
	 * Sets every item unchecked and its sub_flag to 0; an empty list leaves nothing to do.
	 */
	public void initMaps() {
		for(int i = 0; i < choiceItemVos.size(); i ++) {
			choiceItemVos.get(i).setCheck(false);
			choiceItemVos.get(i).setSub_flag(0);
		}
	}
	
	@Override
	public int getCount() {
		return choiceItemVos.size();
	}

	@Override
	public Object getItem(int position) {
		return choiceItemVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private LayoutInflater inflater;
	public class ItemView {
		CircleButton choice_btn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.choice_gridview_item,
					null);
			itemView.choice_btn = (CircleButton) convertView.findViewById(R.id.choice_btn);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		// Fetches the item through getItem, which returns the ChoiceItemVo at that position.
		final ChoiceItemVo itemVo = (ChoiceItemVo) getItem(position);
		itemView.choice_btn.setText(itemVo.getDescription());
		// A checked item takes total_number_color and an unchecked one actionbar_bg; both branches
		// set a colour, so a reused button never keeps a stale one.
		if (itemVo.isCheck()) {
			itemView.choice_btn.setColor(mActivity.getResources().getColor(R.color.total_number_color));
		} else {
			itemView.choice_btn.setColor(mActivity.getResources().getColor(R.color.actionbar_bg));
		}

		itemView.choice_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final so the listener made on this bind reports the index it was
				// bound for.
				choiceItemCallback.choiceItemClick(position);
			}
		});
		return convertView;
	}

}
