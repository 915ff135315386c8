/*
 * Shows ChoiceItemVo entries as round grid buttons labelled with their descriptions, coloured by
 * their check flag. The owner provides the items through setChoiceItemVos and a
 * ChoiceGridViewAdapter.ChoiceItemCallback through the constructor. A tap passes only the position
 * to that callback; the adapter never changes an item on click. initMaps clears the check flag of
 * every item and, unlike ParentChoiceGridViewAdapter, leaves sub_flag alone.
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

public class PersonalSettingGridViewAdapter extends BaseAdapter {
	
	private Activity mActivity = null;
	/**
	 * The caller's list is kept by reference, so the adapter's items and the owner's are the same
	 * objects.
	 */
	List<ChoiceItemVo> choiceItemVos = new ArrayList<ChoiceItemVo>(); 
	ChoiceGridViewAdapter.ChoiceItemCallback choiceItemCallback;
	public PersonalSettingGridViewAdapter(Activity activity, ChoiceGridViewAdapter.ChoiceItemCallback itemCallback) {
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
	 * Clears only the check flag of each item; other fields keep their values.
	 */
	public void initMaps() {
		for(int i = 0; i < choiceItemVos.size(); i ++) {
			choiceItemVos.get(i).setCheck(false);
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

		// getItem returns the ChoiceItemVo at this position, so the cast holds for this adapter's
		// list.
		final ChoiceItemVo itemVo = (ChoiceItemVo) getItem(position);
		itemView.choice_btn.setText(itemVo.getDescription());
		// Both branches set a colour, so a recycled button always matches its current item:
		// checked uses total_number_color, unchecked actionbar_bg.
		if (itemVo.isCheck()) {
			itemView.choice_btn.setColor(mActivity.getResources().getColor(R.color.total_number_color));
		} else {
			itemView.choice_btn.setColor(mActivity.getResources().getColor(R.color.actionbar_bg));
		}

		itemView.choice_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The final position captured on this bind is what the callback receives.
				choiceItemCallback.choiceItemClick(position);
			}
		});
		return convertView;
	}

}
