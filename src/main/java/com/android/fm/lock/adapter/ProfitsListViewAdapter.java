/*
 * Builds the rows of a points-history list from a list of InComeVo records. For each row, getView
 * reuses or inflates a layout and caches its child views in an ItemView tag. It then writes a
 * signed points amount, a formatted time, and a label and icon chosen from the record's
 * option_type. getCount and getView both read comeVos, so after that list is replaced or changed
 * the adapter must be notified before the list redraws.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.vo.InComeVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分明细合并列表
 */
public class ProfitsListViewAdapter extends BaseAdapter {
	private Activity mActivity = null;
	/**
	 * Backing rows. The field is public and also has a setter, so callers may swap it or edit it
	 * directly; an empty list gives a row count of zero.
	 */
	public List<InComeVo> comeVos = new ArrayList<InComeVo>();
	private LayoutInflater inflater;

	/**
	 * The inflater is taken from the activity once, so each getView call can reuse it.
	 */
	public ProfitsListViewAdapter(Activity mActivity) {
		this.mActivity = mActivity;
		inflater = mActivity.getLayoutInflater();
	}
	

	@Override
	public int getCount() {
		return comeVos.size();
	}

	/**
	 * Returns the position itself, not the InComeVo, so a caller that wants the record must index
	 * comeVos.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<InComeVo> getComeVos() {
		return comeVos;
	}

	/**
	 * Replaces the reference, not the contents, so the passed list is the one read from then on.
	 * It must not be null, since getCount calls size on it.
	 */
	public void setComeVos(List<InComeVo> comeVos) {
		this.comeVos = comeVos;
	}

	/**
	 * Fills one row. When contentView is not null it is a row this method built earlier, so its
	 * tag is an ItemView.
	 */
	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ItemView itemView;
		// On a row's first use the layout is inflated without a parent and its child views are
		// looked up once. They are stored as the tag so recycled rows skip findViewById.
		if (contentView == null) {
			itemView = new ItemView();
			contentView = inflater.inflate(R.layout.profits_listview_item, null);
			itemView.imageView = (ImageView) contentView
					.findViewById(R.id.profit_imgview);
			itemView.score_textview = (TextView) contentView
					.findViewById(R.id.score_textview);
			itemView.date_textview = (TextView) contentView
					.findViewById(R.id.date_textview);
			itemView.remark_textview = (TextView) contentView
					.findViewById(R.id.remark_textview);
			contentView.setTag(itemView);
		} else {
			itemView = (ItemView) contentView.getTag();
		}

		// position must lie within comeVos. option_value must be an integer string, otherwise
		// parseInt throws NumberFormatException and the row cannot be drawn.
		InComeVo vo = comeVos.get(position);
		// The sign is written by hand and the number as its absolute value, enlarged and red
		// through Html.fromHtml: 5 shows "+5积分" and -3 shows "-3积分". A value of 0 takes the else
		// branch and shows "-0积分".
		if (Integer.parseInt(vo.option_value) > 0) {
			itemView.remark_textview
					.setText(Html
							.fromHtml("<big><font color='#de240e'>+"
									+ Math.abs(Integer.parseInt(vo.option_value))
									+ "</font></big>积分"));
		} else {
			itemView.remark_textview
					.setText(Html
							.fromHtml("<big><font color='#de240e'>-"
									+ Math.abs(Integer.parseInt(vo.option_value))
									+ "</font></big>积分"));
		}
		
		// option_time must be a whole-number string; it is parsed as a long and formatted by
		// DateUtil.
		itemView.date_textview.setText(DateUtil.getStringDate(Long.parseLong(vo.option_time)));
		
		// Label and icon are reset first because a recycled row still carries the previous
		// record's values.
		itemView.score_textview.setText("");
		itemView.imageView.setBackgroundResource(0);
		// Each check upper-cases option_type, so matching ignores case: "option_unlock" matches
		// here. Some checks need the whole value (equals) and others only a substring (contains),
		// so any type containing "AD_DISPLAY" matches the next block.
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().equals("OPTION_UNLOCK")){
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon4);
			itemView.score_textview.setText("右滑（手机解锁）奖励");
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("AD_DISPLAY")){
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon7);
			itemView.score_textview.setText("看广告奖励");
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().equals("DEDUCT")){
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon1);
			itemView.score_textview.setText("邀请好友奖励");
		}
		// The blocks are separate ifs, not else-if, so every one runs. When a type matches
		// several, the last match sets both label and icon.
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("AD_WRITE")){
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon2);
			itemView.score_textview.setText("写广告奖励");
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("AD_ANSWER")){
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon3);
			itemView.score_textview.setText("答广告奖励");
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().equals("EXCHANGE")){
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon6);
			itemView.score_textview.setText("兑换实物消耗");
		}
		// Rows whose type matches no block show no icon and an empty label, since both are
		// cleared before the checks.
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("DAILYSIGN")){
			itemView.score_textview.setText("每日签到奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		// From here most types share the n_profit_icon5 icon and differ only in their label text.
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().equals("REVISE")){
			itemView.score_textview.setText("完善资料奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().equals("OPTION_SHARE")){
			itemView.score_textview.setText("每日分享奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("REGISTER")){
			itemView.score_textview.setText("首次注册奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().equals("OPTION_ENEWS")){
			itemView.score_textview.setText("左滑（E句话新闻）奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().equals("MYSTICAL")){
			itemView.score_textview.setText("神秘奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().equals("OPTION_HOMEPAGE")){
			itemView.score_textview.setText("上滑（进入滑客主页）奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().equals("OPTION_DEDUCE")){
			itemView.score_textview.setText("推荐用户提成奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("INFO_NAME")){
			itemView.score_textview.setText("首次设置昵称奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("INFO_SEX")){
			itemView.score_textview.setText("首次设置性别奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("INFO_HEADIMAGE")){
			itemView.score_textview.setText("首次上传头像奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("INFO_BIRTHDAY")){
			itemView.score_textview.setText("首次设置生日奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("OPTION_CALL_TIP")){
			itemView.score_textview.setText("电话弹屏奖励");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("RETREAT")){
			itemView.score_textview.setText("系统返还");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		// The two auction types use icons of their own instead of n_profit_icon5.
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("AUCTION_USE")){
			itemView.score_textview.setText("商品竞拍(单组消耗)");
			itemView.imageView.setBackgroundResource(R.drawable.icon_profit_success);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("AUCTION_BACK")){
			itemView.score_textview.setText("商品竞拍结算(未中拍积分返回)");
			itemView.imageView.setBackgroundResource(R.drawable.icon_profit_return);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("SEND_BONUS")){
			itemView.score_textview.setText("发红包消耗");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		if(vo != null && vo.option_type != null && vo.option_type.toUpperCase().contains("GET_BONUS")){
			itemView.score_textview.setText("收红包获得");
			itemView.imageView.setBackgroundResource(R.drawable.n_profit_icon5);
		}
		// Returns the same view it filled, so the list can hand it back for reuse.
		return contentView;
	}

	/**
	 * Holds one row's child views and is stored as the row's tag.
	 */
	public class ItemView {
		public TextView date_textview;
		ImageView imageView;
		public TextView remark_textview;
		public TextView score_textview;
	}
}
