/*
 * Binds a list of BonusResponseVo records into reused rows of the activity_bonus_item_record
 * layout. getView inflates a row once, caches its child views in an ItemView set as the view's
 * tag, and reads them back from the tag on later binds. Each bind fills in the status badge, start
 * date, amount, title and a claimed/remaining summary from the record at that position. The list
 * is swapped through setList and read directly through getList; this class never notifies
 * observers of a change.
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
import com.android.fm.lock.vo.BonusResponseVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class BonusRecordAdapter extends BaseAdapter {
	Activity mActivity;
	List<BonusResponseVo> list = new ArrayList<BonusResponseVo>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	LayoutInflater inflater;
	PullableListView listView;

	public BonusRecordAdapter(Activity activity) {
		mActivity = activity;
		inflater = mActivity.getLayoutInflater();
        options = Utils.getNormalDisplayImageOptions();
	}
    @Override
	public int getCount() {
		return list.size();
	}

	public List<BonusResponseVo> getList() {
		return list;
	}

	/**
	 * Replaces the backing list reference, so the adapter reads the caller's list itself and later
	 * edits to it show on the next bind.
	 */
	public void setList(List<BonusResponseVo> list) {
		this.list = list;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = inflater.inflate(R.layout.activity_bonus_item_record,
					null);
			itemView.bonus_view1 = convertView.findViewById(R.id.bonus_view1);
			itemView.txt_merchant_ad_title = (TextView) convertView
					.findViewById(R.id.txt_merchant_ad_title);
			itemView.txt_tip1 = (TextView) convertView
					.findViewById(R.id.txt_tip1);
			itemView.txt_bonus_total = (TextView) convertView
					.findViewById(R.id.txt_bonus_total);
			itemView.txt_merchant_bonus_total = (TextView) convertView
					.findViewById(R.id.txt_merchant_bonus_total);
			itemView.textview_date1 = (TextView) convertView
					.findViewById(R.id.textview_date1);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		BonusResponseVo bonusResponseVo = list.get(position);

		// a recycled row may have hidden the tip
		itemView.txt_tip1.setVisibility(View.VISIBLE);
		// A received record shows the received badge. Otherwise status -2 and -1 each pick a
		// different badge, and any other status hides the tip. status must be non-null here or
		// equals throws.
		if (bonusResponseVo.is_received==1) {
			itemView.txt_tip1.setBackgroundResource(R.drawable.icon_ylq);
		} else {
			if (bonusResponseVo.status.equals("-2")) {
				itemView.txt_tip1.setBackgroundResource(R.drawable.icon_center_ylw);
			} else if (bonusResponseVo.status.equals("-1")) {
				itemView.txt_tip1.setBackgroundResource(R.drawable.icon_center_ygq);
			} else {
				itemView.txt_tip1.setVisibility(View.GONE);
			}
		}
		itemView.bonus_view1.setVisibility(View.VISIBLE);

		itemView.textview_date1.setText(DateUtil.getStringDate(bonusResponseVo.getStart_time()));
		float total = bonusResponseVo.getTotal();
		// cat_id 1 shows the amount cast to int with the 积分 suffix, so total 12.7 shows 12. Any
		// other cat_id prints the float with the 现金 suffix, so 12.5 shows 12.5.
		if (bonusResponseVo.cat_id == 1) {
			itemView.txt_merchant_bonus_total
					.setText(Html
							.fromHtml("<big><font>"
									+ (int) (total)
									+ "</font></big><small><font> 积分</font></small>"));
		} else {
			itemView.txt_merchant_bonus_total.setText(Html
					.fromHtml("<big><font>"
							+ total
							+ "</font></big><small><font> 现金</font></small>"));
		}
		itemView.txt_merchant_ad_title.setText(bonusResponseVo.notes);
		// A null receive_qty is shown as 0 claimed, so an unclaimed record with qty 10 reads 已领取
		// 0/10.
		if (bonusResponseVo.getReceive_qty() != null) {
			float total1 = bonusResponseVo.getRemain();
			if (bonusResponseVo.cat_id == 1) {
				itemView.txt_bonus_total.setText("已领取"
						+ bonusResponseVo.getReceive_qty() + "/"
						+ bonusResponseVo.getQty() + " ,  剩余" + (int) (total1)
						+ " 积分");
			} else {
				itemView.txt_bonus_total.setText("已领取"
						+ bonusResponseVo.getReceive_qty() + "/"
						+ bonusResponseVo.getQty() + " ,  剩余" + total1 + " 现金");
			}
		} else {
			// The remaining amount follows the same int-versus-float rule as the total above.
			float total1 = bonusResponseVo.getRemain();
			if (bonusResponseVo.cat_id == 1) {
				itemView.txt_bonus_total.setText("已领取 0/"
						+ bonusResponseVo.getQty() + " ,  剩余" + (int) (total1)
						+ " 积分");
			} else {
				itemView.txt_bonus_total.setText("已领取 0/"
						+ bonusResponseVo.getQty() + " ,  剩余" + total1 + " 现金");
			}
		}

		// Appends the total count to the text set just above. Both branches rewrite
		// txt_bonus_total first, so a recycled row never piles up repeated suffixes.
		itemView.txt_bonus_total.setText(itemView.txt_bonus_total.getText()
				.toString() + " 共"+bonusResponseVo.getQty()+"个");
		return convertView;
	}

	/**
	 * Holder for one row's child views, stored as the row's tag so findViewById runs only when a
	 * row is first inflated.
	 */
	public class ItemView {
		View bonus_view1;
		TextView txt_merchant_ad_title;
		TextView txt_tip1;
		TextView txt_bonus_total;
		TextView txt_merchant_bonus_total, textview_date1;
	}
}
