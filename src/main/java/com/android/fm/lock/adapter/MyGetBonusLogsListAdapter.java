/*
 * Lists received bonus records, each row showing the sender's nickname and avatar, the amount with
 * its unit and the time received. Rows are recycled through an ItemView kept in the tag, and the
 * list is replaced with setList.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyGetBonusLogsListAdapter extends BaseAdapter {

	Activity mActivity;
	LayoutInflater inflater;
	List<BoundsLogsVo> list = new ArrayList<BoundsLogsVo>();
	ImageLoader imageLoader = ImageLoader.getInstance();

	public MyGetBonusLogsListAdapter(Activity activity) {
		this.mActivity = activity;
		inflater = this.mActivity.getLayoutInflater();

	}

	@Override
	public int getCount() {

		return list.size();
	}

	public List<BoundsLogsVo> getList() {
		return list;
	}

	public void setList(List<BoundsLogsVo> list) {
		this.list = list;
	}

	@Override
	public Object getItem(int position) {

		// Every row reports a null item and an id of 0, so callers look records up through
		// getList() by position.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(
					R.layout.activity_bonus_record_list_item, null);
			itemView.logo_img = (CircleImageView) convertView
					.findViewById(R.id.logo_img);
			itemView.txt_red_envelope_name = (TextView) convertView
					.findViewById(R.id.txt_bonus_name);
			itemView.txt_red_envelope_num = (TextView) convertView
					.findViewById(R.id.txt_bonus_num);
			itemView.txt_red_envelope_get_time = (TextView) convertView
					.findViewById(R.id.txt_bonus_get_time);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		BoundsLogsVo requsetVo = list.get(position);
		itemView.txt_red_envelope_name.setText(requsetVo.nickname);
		// amount is parsed as a float. cat_id 1 shows points with the fraction dropped by the int
		// cast, so "12.8" shows 12 积分; any other cat_id shows cash in float form, so "5" shows 5.0
		// 现金.
		float total = Float.parseFloat(requsetVo.amount);
		if (requsetVo.cat_id == 1) {
			itemView.txt_red_envelope_num.setText(Html
					.fromHtml("<big><font>" + ((int) total)
							+ "</font></big><small><font> 积分</font></small>"));
		} else {
			itemView.txt_red_envelope_num.setText(Html
					.fromHtml("<big><font>" + total
							+ "</font></big><small><font> 现金</font></small>"));
		}

		// Avatar options come from the shared Utils helper rather than a field of this adapter.
		imageLoader.displayImage(requsetVo.headimage, itemView.logo_img,Utils.getNormalDisplayImageOptions());
		// addtime must be a numeric string, since Long.parseLong throws on null or other text.
		itemView.txt_red_envelope_get_time.setText(DateUtil.getStringDate(Long.parseLong(requsetVo.addtime)));

		return convertView;
	}

	/**
	 * Caches the row's four views; txt_red_envelope_num receives the HTML-styled amount.
	 */
	public class ItemView {
		CircleImageView logo_img;
		TextView txt_red_envelope_name, txt_red_envelope_get_time,
				txt_red_envelope_num;
	}

}
