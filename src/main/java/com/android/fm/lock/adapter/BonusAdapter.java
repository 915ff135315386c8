/*
 * Binds bonus records to list rows. Each row layout has two panels, and only the first panel is
 * filled and shown. Each row gets a status badge, a start date, the merchant's name, notes and
 * avatar, and a total whose format depends on cat_id. setList replaces the backing list that
 * getCount and getItem read. Rows are recycled through an ItemView holder, so each bind resets
 * what it sets.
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
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class BonusAdapter extends BaseAdapter{
	List<BonusResponseVo> list = new ArrayList<BonusResponseVo>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	LayoutInflater inflater;
	Activity mActivity;
	public BonusAdapter(Activity activity) {
		mActivity=activity;
		inflater = mActivity.getLayoutInflater();
		// Display options come from a shared helper in Utils rather than being built here.
		options = Utils.getNormalDisplayImageOptions();
	}
	PullableListView listView;
	@Override
	public int getCount() {
		return list.size();
	}
	public List<BonusResponseVo> getList() {
		return list;
	}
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
	/**
	 * Holds the views of both panels. getView writes only the first panel's fields, so the
	 * second-panel fields are looked up but not filled.
	 */
	public class ItemView{
		
		View bonus_view1;
		View bonus_view2;
		
		CircleImageView logo_circleview;
		TextView txt_merchant_ad_title;
		TextView txt_merchant_name;
		TextView txt_tip1;
		TextView txt_merchant_bonus_total;//总的红包
		TextView textview_date1;
		
		
		TextView textview_date2;
		CircleImageView logo_circleview2;
		TextView txt_merchant_ad_title2;
		TextView txt_merchant_name2;
		TextView txt_merchant_bonus_total2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView=null;
		// Children are looked up only when a row is first inflated. Later binds read the holder
		// back from the tag.
		if(convertView==null){
			itemView=new ItemView();
			convertView=inflater.inflate(R.layout.activity_bonus_item_big, null);
			itemView.bonus_view1=convertView.findViewById(R.id.bonus_view1);
			itemView.bonus_view2=convertView.findViewById(R.id.bonus_view2);
			
			itemView.logo_circleview=(CircleImageView) convertView.findViewById(R.id.logo_circleview);
			itemView.txt_merchant_ad_title=(TextView) convertView.findViewById(R.id.txt_merchant_ad_title);
			itemView.txt_merchant_name=(TextView) convertView.findViewById(R.id.txt_merchant_name);
			itemView.txt_tip1=(TextView) convertView.findViewById(R.id.txt_tip1);
			itemView.txt_merchant_bonus_total=(TextView) convertView.findViewById(R.id.txt_merchant_bonus_total);
			itemView.textview_date1=(TextView) convertView.findViewById(R.id.textview_date1);
			
			itemView.textview_date2=(TextView) convertView.findViewById(R.id.textview_date2);
			itemView.logo_circleview2=(CircleImageView) convertView.findViewById(R.id.logo_circleview2);
			itemView.txt_merchant_ad_title2=(TextView) convertView.findViewById(R.id.txt_merchant_ad_title2);
			itemView.txt_merchant_name2=(TextView) convertView.findViewById(R.id.txt_merchant_name2);
			itemView.txt_merchant_bonus_total2=(TextView) convertView.findViewById(R.id.txt_merchant_bonus_total2);
			convertView.setTag(itemView);
		}else{
			itemView=(ItemView) convertView.getTag();
		}
		BonusResponseVo responseVo=list.get(position);
		LogUtil.e("test",""+position+"bonus_status:"+responseVo.status);
		LogUtil.e("test",""+position+"is_received:"+responseVo.is_received);
		// is_received takes precedence over status: a received record with status "-1" still shows
		// icon_ylq. Any status other than "-2" or "-1" gets a transparent background, which clears
		// a badge left by a recycled row.
		if(responseVo.is_received==1){
			itemView.txt_tip1.setBackgroundResource(R.drawable.icon_ylq);
		}else{
			if(responseVo.status.equals("-2")){
				itemView.txt_tip1.setBackgroundResource(R.drawable.icon_bonus_ylw);
			}else if(responseVo.status.equals("-1")){
				itemView.txt_tip1.setBackgroundResource(R.drawable.icon_bonus_ygq);
			}else{
				itemView.txt_tip1.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
			}
		}
		
		// Every row shows the first panel and hides the second, whatever the record holds.
		itemView.bonus_view1.setVisibility(View.VISIBLE);
		itemView.bonus_view2.setVisibility(View.GONE);
		itemView.textview_date1.setText(DateUtil.getStringDate(responseVo.getStart_time()));
		itemView.txt_merchant_name.setText(responseVo.nickname);
		// With cat_id 1 the cast drops the fraction: 12.5 shows as 12. Other categories print the
		// float as is, so 12.5 stays 12.5. The big and small tags render the number larger than
		// its unit label.
		float total=responseVo.getTotal();
		if(responseVo.cat_id==1){//红包类型 (1积分 2现金)
			itemView.txt_merchant_bonus_total.setText(Html.fromHtml("<big><font>"+(int)total+"</font></big><small><font> 积分</font></small>"));
		}else{
			itemView.txt_merchant_bonus_total.setText(Html.fromHtml("<big><font>"+total+"</font></big><small><font> 现金</font></small>"));
		}
		itemView.txt_merchant_ad_title.setText(responseVo.notes);
		// The avatar request is made on every bind, so a recycled row switches to this record's
		// image.
		imageLoader.displayImage(responseVo.headimage, itemView.logo_circleview, options);
		
		
		
		return convertView;
	}
	
}
