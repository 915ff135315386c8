/*
 * Lists who received a bonus and what each received: name or phone, amount, receive time, avatar
 * and a best/worst luck tag. For the current user's own entry with no comment yet, a send-message
 * view is shown instead of the comment text. Tapping it passes the view and its record to the
 * MessageCallback. Rows are recycled through an ItemView holder in the tag, so each bind sets the
 * visibility, text and background of every view it uses.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.BoundsLogsVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BonusLogsListAdapter extends BaseAdapter {
	List<BoundsLogsVo> list = new ArrayList<BoundsLogsVo>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	LayoutInflater inflater;
	Activity mActivity;
	/**
	 * Called directly from the send-message listener, so it must be set through setMessageCallback
	 * before such a tap.
	 */
	MessageCallback messageCallback;
	public MessageCallback getMessageCallback() {
		return messageCallback;
	}
	public interface MessageCallback{
		public void sendMsgClick(View v,BoundsLogsVo boundsLogsVo);
	}
	public void setMessageCallback(MessageCallback messageCallback) {
		this.messageCallback = messageCallback;
	}

	public BonusLogsListAdapter(Activity activity) {
		mActivity = activity;
		inflater = mActivity.getLayoutInflater();
		options = Utils.getNormalDisplayImageOptions();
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ItemView {
		CircleImageView logo_img;
		TextView txt_red_envelope_name;//姓名
		TextView txt_red_envelope_num;//红包数量
		TextView txt_red_envelope_get_time;//收到红包时间
		TextView txt_send_message;//发消息
		TextView txt_bonus_luck;
		TextView txt_show_message;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.activity_bonus_list_item,
					null);
			itemView.logo_img = (CircleImageView) convertView
					.findViewById(R.id.logo_img);
			itemView.txt_red_envelope_name = (TextView) convertView.findViewById(R.id.txt_bonus_name);
			itemView.txt_red_envelope_num = (TextView) convertView.findViewById(R.id.txt_bonus_num);
			itemView.txt_red_envelope_get_time = (TextView) convertView.findViewById(R.id.txt_bonus_get_time);
			itemView.txt_send_message= (TextView) convertView.findViewById(R.id.txt_send_message);
			
			itemView.txt_bonus_luck= (TextView) convertView.findViewById(R.id.txt_bonus_luck);
			itemView.txt_show_message= (TextView) convertView.findViewById(R.id.txt_show_message);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		final BoundsLogsVo requsetVo = list.get(position);
		// Only an empty string falls back to the phone formatted by Utils.getPhone. A null
		// nickname is passed to setText as it is.
		if(!"".equals(requsetVo.nickname)){
		itemView.txt_red_envelope_name.setText(requsetVo.nickname);
		}else{
			itemView.txt_red_envelope_name.setText(Utils.getPhone(requsetVo.username));//手机号
		}
		// Set again on every bind so the listener captures this row's record rather than one from
		// a recycled row.
		itemView.txt_send_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageCallback.sendMsgClick(v, requsetVo);
			}
		});
		// Each branch shows one of the two views and hides the other, so a recycled row never
		// shows both.
		if(requsetVo.comment_content==null && requsetVo.uid.equals(Constant.getUserEntity(mActivity).id )){//未评价且为自己的红包，可评论
			itemView.txt_send_message.setVisibility(View.VISIBLE);
			itemView.txt_show_message.setVisibility(View.GONE);
		}else{
			itemView.txt_send_message.setVisibility(View.GONE);
				itemView.txt_show_message.setVisibility(View.VISIBLE);
				itemView.txt_show_message.setText(requsetVo.comment_content);
		}
		
		
		// amount is a numeric string, and a non-numeric value throws NumberFormatException here.
		// For example, "8.60" shows as 8 with cat_id 1 and as 8.6 otherwise, because
		// Float.toString drops the trailing zero.
		float total=Float.parseFloat(requsetVo.amount);
		if(requsetVo.cat_id == 1){//红包类型 (1积分 2现金)
			itemView.txt_red_envelope_num.setText(((int)total)+" 积分");
		}else{
			itemView.txt_red_envelope_num.setText(total+" 现金");
		}
		
		// Best luck is checked first, so a record flagged both best and worst shows best. The last
		// branch clears the text and background of records with neither flag.
		if(requsetVo.isBestLucky){
			itemView.txt_bonus_luck.setText("手气最佳");
			itemView.txt_bonus_luck.setBackground(mActivity.getResources().getDrawable(R.drawable.rect_red_full));
			itemView.txt_bonus_luck.setTextColor(mActivity.getResources().getColor(R.color.white));
		}else if(requsetVo.isBadLucky){
			itemView.txt_bonus_luck.setBackground(mActivity.getResources().getDrawable(R.drawable.rect_gray));
			itemView.txt_bonus_luck.setTextColor(mActivity.getResources().getColor(R.color.black));
			itemView.txt_bonus_luck.setText("手气最差");
		}else if(!requsetVo.isBadLucky && !requsetVo.isBestLucky){
			itemView.txt_bonus_luck.setText("");
			itemView.txt_bonus_luck.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
		}
		imageLoader.displayImage(requsetVo.headimage, itemView.logo_img,
				options);
		// addtime is a numeric string parsed to a long before DateUtil formats it; a non-numeric
		// value throws here.
		itemView.txt_red_envelope_get_time.setText( DateUtil.getStringDate(Long.parseLong(requsetVo.addtime)));
		return convertView;
	}

}
