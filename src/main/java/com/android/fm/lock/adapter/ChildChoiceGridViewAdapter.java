/*
 * Binds ChoiceItemVo options to CircleButton grid cells, colours each cell by its selection, and
 * forwards taps by position to a ChoiceGridViewAdapter.ChoiceItemCallback. Unlike
 * ChoiceGridViewAdapter, this adapter recomputes the checked flag from sub_flag on every bind.
 * sub_flag is therefore the value that decides whether an item is selected. initMaps clears both
 * flags on every item to reset the selection.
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

public class ChildChoiceGridViewAdapter extends BaseAdapter {
    private Activity mActivity = null;
    private LayoutInflater inflater;
    List<ChoiceItemVo> choiceItemVos = new ArrayList<ChoiceItemVo>();
    ChoiceGridViewAdapter.ChoiceItemCallback choiceItemCallback;

    public ChildChoiceGridViewAdapter(Activity activity,ChoiceGridViewAdapter.ChoiceItemCallback choiceItemCallback) {
        mActivity = activity;
        inflater = mActivity.getLayoutInflater();
        this.choiceItemCallback=choiceItemCallback;
    }

    public List<ChoiceItemVo> getChoiceItemVos() {
        return choiceItemVos;
    }

    public void setChoiceItemVos(List<ChoiceItemVo> choiceItemVos) {
        this.choiceItemVos = choiceItemVos;
    }

    /**
     * Edits the items of the current list in place. An empty list leaves nothing to reset.
     */
    public void initMaps() {
        for (int i = 0; i < choiceItemVos.size(); i++) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        if (convertView == null) {
            itemView = new ItemView();
            convertView = inflater.inflate(R.layout.choice_gridview_item, null);
            itemView.choice_btn = (CircleButton) convertView.findViewById(R.id.choice_btn);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }
        // getItem returns the list element itself, so the cast always matches.
        final ChoiceItemVo itemVo = (ChoiceItemVo) getItem(position);
        itemView.choice_btn.setText(itemVo.getDescription());
        // Any positive sub_flag counts as checked, so 2 checks the item while 0 or a negative
        // value clears it. This overwrites whatever isCheck held before the bind.
        if(itemVo.getSub_flag()>0){
            itemVo.setCheck(true);
        }else{
            itemVo.setCheck(false);
        }
            // Both branches set a colour, so a recycled button never keeps the previous item's
            // colour.
            if (itemVo.isCheck()) {
                itemView.choice_btn.setColor(mActivity.getResources().getColor(R.color.total_number_color));
            } else {
                itemView.choice_btn.setColor(mActivity.getResources().getColor(R.color.actionbar_bg));
            }

        // A new listener is attached on every bind, so a recycled button reports its current
        // position rather than the one it was first inflated for.
        itemView.choice_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceItemCallback.choiceItemClick(position);
            }
        });

        return convertView;
    }

    /**
     * Holds the single button of a cell, cached as the cell's tag.
     */
    public class ItemView {
        CircleButton choice_btn;
    }
}
