/*
 * Binds ranking records to list rows, each showing a rank, an avatar, a display name and a score,
 * and opens a full-screen popup with the larger image when an avatar is tapped. getView reuses
 * rows through an ItemView holder stored in each view's tag, so every field is rewritten on each
 * call to avoid stale values from a recycled row. The caller supplies records through
 * setRanksList. The popup is built fresh on each tap in onEarhPopupClick and kept in the
 * popupWindow field so its close and touch listeners can dismiss it.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.vo.NewRankVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.android.fm.lock.widgets.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NewRankListViewAdapter extends BaseAdapter {

	private Activity mActivity = null;
	/**
	 * Shared by reference through setRanksList and getRanksList; getCount and getView read it
	 * directly, so it must not be null.
	 */
	List<NewRankVo> ranksList = new ArrayList<NewRankVo>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	PopupWindow popupWindow;

	/**
	 * The activity supplies the row inflater, the color resources, the current-user lookup and the
	 * popup's content view.
	 */
	public NewRankListViewAdapter(Activity mActivity) {
		this.mActivity = mActivity;
		inflater = mActivity.getLayoutInflater();
	}

	public List<NewRankVo> getRanksList() {
		return ranksList;
	}

	public void setRanksList(List<NewRankVo> ranksList) {
		this.ranksList = ranksList;
	}

	@Override
	public int getCount() {
		return ranksList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			// The holder below caches the four child views, so findViewById runs only once per
			// newly inflated row.
			convertView = inflater.inflate(R.layout.n_rank_listview_item, null);
			itemView.circleImageView = (CircleImageView) convertView
					.findViewById(R.id.circleImageView1);
			itemView.rank_textview = (TextView) convertView
					.findViewById(R.id.rank_textview);
			itemView.name_textview = (TextView) convertView
					.findViewById(R.id.name_textview);
			itemView.integral_textview = (TextView) convertView
					.findViewById(R.id.integral_textview);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		final NewRankVo rankVo = ranksList.get(position);
		LogUtil.e("test", "rank=" + rankVo.toString());

		// The tag is set from uid just before the check, so the ranking branch runs whenever uid
		// is non-null; a null uid gives a null tag and the plain "NO." label.
		itemView.rank_textview.setTag(rankVo.uid);
		if(itemView.rank_textview.getTag() != null && itemView.rank_textview.getTag().toString().equals(rankVo.uid)){
			itemView.rank_textview.setText("NO." + rankVo.ranking);
		}else{
			itemView.rank_textview.setText("NO.");
		}
		
		// A null or empty URL shows the default logo, so a recycled row never keeps another user's
		// avatar.
		if (rankVo.headimage != null && !rankVo.headimage.equals("")) {
			imageLoader.displayImage(rankVo.headimage, itemView.circleImageView,
					Utils.getNormalDisplayImageOptions());
		} else {
			itemView.circleImageView.setImageResource(R.drawable.n_normal_logo);
		}

		// Highlights the signed-in user's row by comparing uid with the id from
		// Constant.getUserEntity. Both branches set the background and the text color, so a
		// recycled highlighted row is reset.
		if (rankVo.uid != null && rankVo.uid.equals(Constant.getUserEntity(mActivity).id)) {
			convertView.setBackgroundColor(mActivity.getResources().getColor(
					R.color.actionbar_bg));
			itemView.rank_textview.setTextColor(mActivity.getResources().getColor(
					R.color.white));
		}else{
			itemView.rank_textview.setTextColor(mActivity.getResources().getColor(
					R.color.red));
			convertView.setBackgroundColor(mActivity.getResources().getColor(
					R.color.white));	
		}

		// Falls back from nickname to cellphone, then to a masked "****" when both are null or
		// empty.
		if (rankVo.nickname != null && !rankVo.nickname.equals("")) {
			itemView.name_textview.setText(rankVo.nickname);
		}else if(rankVo.cellphone != null && !"".equals(rankVo.cellphone)){
			itemView.name_textview.setText(rankVo.cellphone);
		} else {
			itemView.name_textview.setText("****");
		}

		// parseInt throws NumberFormatException for a non-numeric score. Above 1000 the pattern
		// groups thousands, so "12345" becomes "12,345"; at 1000 or below the raw string is shown.
		if (rankVo.score != null && Integer.parseInt(rankVo.score) > 1000) {
			DecimalFormat df1 = new DecimalFormat("###,000");
			itemView.integral_textview.setText("积分:"
					+ df1.format(Integer.parseInt(rankVo.score)));
		} else {
			itemView.integral_textview.setText("积分:" + rankVo.score);
		}
		
		//头像点击事件
		itemView.circleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar does nothing when the record has no image URL.
				if(rankVo.headimage != null && !rankVo.headimage.equals("")){
					onEarhPopupClick(v,rankVo.headimage);
				}
			}
		});

		return convertView;
	}
	
	/***查看头像
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	private void onEarhPopupClick(View view,String imgUrl) {
		// Builds a new popup on every tap. Passing -1 for both sizes means MATCH_PARENT, so the
		// popup covers the screen, and the field is reassigned so the listeners below dismiss this
		// instance.
		View content_view = mActivity.getLayoutInflater().inflate(R.layout.image_popup_dialog, null, false);
		popupWindow = new PopupWindow(-1, -1);
		popupWindow.setContentView(content_view);
		Button close_btn = (Button) content_view.findViewById(R.id.close_btn);
		PhotoView imageView =(PhotoView) content_view.findViewById(R.id.photo_imageview);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				LogUtil.d("test", "photo click..");
			}
		});
		// Focusable and outside-touchable, together with the transparent background set below, let
		// the popup close on a touch outside it or on the back key.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
	
		ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(drawable);
	
		// The window was created in this call and has not been shown yet, so the else branch runs:
		// the image loads into the PhotoView and the popup is placed at the bottom of the tapped
		// view's window.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			imageLoader.displayImage(imgUrl,imageView);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			imageView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the image closes the popup; returning false leaves the event
					// unconsumed.
					popupWindow.dismiss();
					return false;
				}
			});
			
		}
	}

	/**
	 * Row holder kept in each row's tag so reused rows skip the view lookups.
	 */
	public class ItemView {
		TextView rank_textview;
		CircleImageView circleImageView;
		TextView name_textview;
		TextView integral_textview;
	}

}
