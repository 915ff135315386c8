/*
 * Binds a list of send-record entries to list rows, each showing a username, an amount and a time.
 * The caller swaps the whole list through setList, and getCount and getView both read that same
 * list, so the adapter must be notified after a swap before the rows change. Each row is inflated
 * once, and its child views are kept in an ItemView tag so recycled rows skip the lookups.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.vo.SendRecordeResponse;
import com.android.fm.lock.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SendRecordeAdapter extends BaseAdapter{
	Activity mActivity;
	/**
	 * Starts empty, so getCount returns 0 until setList supplies entries.
	 */
	List<SendRecordeResponse.SendRecordeResponseVo> list = new ArrayList<SendRecordeResponse.SendRecordeResponseVo>();
	LayoutInflater inflater;
	
	public SendRecordeAdapter(Activity activity){
		mActivity = activity;
		inflater = mActivity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

    public List<SendRecordeResponse.SendRecordeResponseVo> getList()
    {
        return list;
    }
    
    /**
     * Keeps the caller's reference rather than a copy, so later edits to that list show on the
     * next redraw; a null list makes getCount throw.
     */
    public void setList(List<SendRecordeResponse.SendRecordeResponseVo> list)
    {
        this.list=list;
    }
    
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		// A null convertView means there is no recycled row, so a new one is inflated and its view
		// lookups are cached in the tag; otherwise the holder stored at first inflation is reused.
		if (convertView == null)
		{
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.activity_bonus_record_item,
					null);
			itemView.txt_bonue_username = (TextView)convertView.findViewById(R.id.txt_bonue_username);
			itemView.txt_bonus_integral = (TextView)convertView.findViewById(R.id.txt_bonus_integral);
			itemView.txt_bonus_time = (TextView)convertView.findViewById(R.id.txt_bonus_time);
			itemView.logo_circleview = (CircleImageView)convertView.findViewById(R.id.logo_circleview);
			convertView.setTag(itemView);
		}else{
			itemView = (ItemView) convertView.getTag();
		}
		
		// The position indexes the list directly and must lie in 0 to getCount() - 1.
		SendRecordeResponse.SendRecordeResponseVo sendRecordeResponseVo = list.get(position);
		itemView.txt_bonue_username.setText(sendRecordeResponseVo.getUsername());
		itemView.txt_bonus_integral.setText(sendRecordeResponseVo.getAmount());//金额
		itemView.txt_bonus_time.setText(sendRecordeResponseVo.getGettime());//时间
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	public class ItemView
	{
		TextView txt_bonue_username;
		TextView txt_bonus_integral;
		TextView txt_bonus_time;
		CircleImageView logo_circleview;
	}
}
