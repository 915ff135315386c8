/*
 * Binds ChoiceItemVo options to CircleButton grid cells, colours each cell by its stored checked
 * flag, and passes taps to a ChoiceItemCallback by position. The adapter only reads isCheck. The
 * callback's receiver decides which items change, and new colours appear only when getView runs
 * again. initMaps clears the checked flag and sub_flag on every item of the current list.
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

public class ChoiceGridViewAdapter extends BaseAdapter {
    private Activity mActivity = null;
    private LayoutInflater inflater;
    List<ChoiceItemVo> choiceItemVos = new ArrayList<ChoiceItemVo>();
    ChoiceItemCallback choiceItemCallback;

    public ChoiceGridViewAdapter(Activity activity,ChoiceItemCallback choiceItemCallback) {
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
     * Resets the items in place, not a copy; an empty list is a no-op.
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
        // getItem returns the element, not the position, so this cast holds.
        final ChoiceItemVo itemVo = (ChoiceItemVo) getItem(position);
        itemView.choice_btn.setText(itemVo.getDescription());
            // Checked items get total_number_color and all others get actionbar_bg. Because both
            // branches set a colour, a recycled button never shows the previous item's state.
            if (itemVo.isCheck()) {
                itemView.choice_btn.setColor(mActivity.getResources().getColor(R.color.total_number_color));
            } else {
                itemView.choice_btn.setColor(mActivity.getResources().getColor(R.color.actionbar_bg));
            }

        // The listener is replaced on each bind, so a recycled cell reports the position it now
        // shows.
        itemView.choice_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceItemCallback.choiceItemClick(position);
            }
        });

        return convertView;
    }

    /**
     * Receives the tapped item's position in the adapter list. ChildChoiceGridViewAdapter reports
     * taps through this same interface.
     */
    public interface ChoiceItemCallback {
        public void choiceItemClick(int index);
    }

    public class ItemView {
        CircleButton choice_btn;
    }
}
