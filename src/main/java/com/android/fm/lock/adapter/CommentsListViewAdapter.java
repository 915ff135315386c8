/*
 * Shows user comments as list rows with avatar, nickname, rating, text and date, and opens a
 * full-screen avatar popup when an avatar with a URL is tapped. getView reuses rows through an
 * ItemView tag and loads avatars with the shared ImageLoader, using the options built in the
 * constructor. It also wires each avatar click to onLogoPopupClick with that row's image URL. Each
 * popup call replaces the window held in the popupWindow field, and the close button dismisses the
 * window stored there.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.vo.CommentsVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.android.fm.lock.widgets.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentsListViewAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private LayoutInflater inflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	List<CommentsVo> commentsVos = new ArrayList<CommentsVo>();
	PopupWindow popupWindow;

	public CommentsListViewAdapter(Activity activity) {
		mActivity = activity;
		inflater = mActivity.getLayoutInflater();
		// Avatars are cached in memory and on disk. They show n_normal_logo while loading, on
		// failure and for an empty URI. RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.n_normal_logo)
				.showStubImage(R.drawable.n_normal_logo)
				.showImageForEmptyUri(R.drawable.n_normal_logo)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	public List<CommentsVo> getCommentsVos() {
		return commentsVos;
	}

	public void setCommentsVos(List<CommentsVo> commentsVos) {
		this.commentsVos = commentsVos;
	}

	@Override
	public int getCount() {

		return commentsVos.size();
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
			convertView = inflater.inflate(R.layout.comment_listview_item, null);
			itemView.circleImageView = (CircleImageView) convertView
					.findViewById(R.id.circleImageView1);
			itemView.name_textview = (TextView) convertView
					.findViewById(R.id.name_textview);
			itemView.ratingBar = (RatingBar) convertView
					.findViewById(R.id.ratingBar);
			itemView.comment_textview = (TextView) convertView
					.findViewById(R.id.comment_textview);
			itemView.date_textview = (TextView) convertView
					.findViewById(R.id.date_textview);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		final CommentsVo c = commentsVos.get(position);

		// A null or empty headimage sets the default logo directly, without going through the
		// loader.
		if (c.headimage != null && !c.headimage.equals("")) {

			imageLoader.displayImage(c.headimage, itemView.circleImageView,
					options);

		} else {
			LogUtil.d("test", "logo null....");
			itemView.circleImageView.setImageResource(R.drawable.n_normal_logo);
		}
		// The date is cleared when remark_time is missing, so a recycled row does not keep a stale date.
		// remark_time must be a numeric string or parseLong throws.
		if(c.remark_time!=null){
			itemView.date_textview.setText(DateUtil.getStringDate(Long.parseLong(c.remark_time)));
		} else {
			itemView.date_textview.setText("");
		}
		
		
		// The name is cleared when absent, so a recycled row does not keep another user's
		// nickname.
		if (c.nickname != null && !c.nickname.equals("")) {
			itemView.name_textview.setText(c.nickname);
		} else {
			itemView.name_textview.setText("");
		}
		itemView.comment_textview.setText(c.remark_content);
		// remark_start must parse as an integer or this throws. The rating passed is one less, so
		// "5" sets 4 and "1" sets 0.
		itemView.ratingBar.setRating(Integer.parseInt(c.remark_start) - 1);
		// The listener captures this row's comment, so the avatar opens the image of the item
		// bound most recently. Taps on rows without a headimage do nothing.
		itemView.circleImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (c.headimage != null && !c.headimage.equals("")) {
					onLogoPopupClick(v, c.headimage);
				}
			}
		});

		return convertView;
	}

	// 显示头像图片
	private void onLogoPopupClick(View view, String imgUrl) {
		View content_view = mActivity.getLayoutInflater().inflate(
				R.layout.image_popup_dialog, null, false);
		popupWindow = new PopupWindow(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setContentView(content_view);
		Button close_btn = (Button) content_view
				.findViewById(R.id.close_btn);
		PhotoView imageView = (PhotoView) content_view
				.findViewById(R.id.photo_imageview);

		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				LogUtil.d("test", "photo click..");
			}
		});
		// Being focusable and outside-touchable with a non-null background lets a back press or a
		// tap outside the content dismiss the popup.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(drawable);

		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// The image loads with the loader's default options, not the avatar options built in
			// the constructor.
			imageLoader.displayImage(imgUrl, imageView);
			// BOTTOM with zero offsets places the popup against the bottom of the window that
			// holds the tapped view. At full size it covers that window.
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		}
	}

	/**
	 * Row holder cached as the row's tag.
	 */
	public class ItemView {
		TextView name_textview, comment_textview, date_textview;
		CircleImageView circleImageView;
		RatingBar ratingBar;
	}
}
