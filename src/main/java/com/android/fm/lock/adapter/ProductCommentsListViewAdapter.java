/*
 * Binds product comments to list rows showing the avatar, nickname, star rating, comment text and
 * formatted time. The activity supplies the comments through setCommentsVos. getView reuses rows
 * through an ItemView holder and loads avatars with the shared ImageLoader, using the options
 * built in the constructor. Tapping an avatar that has a URL calls onLogoPopupClick, which opens a
 * popup with a PhotoView that loads the same image, plus a close button.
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
import com.android.fm.lock.vo.ProductCommentsVo;
import com.android.fm.lock.widgets.CircleImageView;
import com.android.fm.lock.widgets.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentsListViewAdapter extends BaseAdapter {
	
	
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity mActivity = null;
	
	/**
	 * Holds the most recently created popup, so the close button's listener dismisses that window.
	 */
	PopupWindow popupWindow;
	
	List<ProductCommentsVo> commentsVos = new ArrayList<ProductCommentsVo>();
	
	public ProductCommentsListViewAdapter(Activity activity) {
		this.mActivity = activity;
		this.inflater = activity.getLayoutInflater();
		// Caches avatars in memory and on disk, shows the default logo while loading and on
		// failure, and decodes to RGB_565, which takes two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.n_normal_logo)
				.showStubImage(R.drawable.n_normal_logo)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public List<ProductCommentsVo> getCommentsVos() {
		return commentsVos;
	}

	public void setCommentsVos(List<ProductCommentsVo> commentsVos) {
		this.commentsVos = commentsVos;
	}

	@Override
	public int getCount() {
		return commentsVos.size();
	}
	DisplayImageOptions	options;
	@Override
	public Object getItem(int position) {
		// Returns the position, not the comment; the comment comes from
		// getCommentsVos().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private LayoutInflater inflater;
	
	public class ItemView {
		CircleImageView circleImageView;
		TextView name_textview;
		RatingBar ratingBar;
		TextView comment_textview;
		TextView date_textview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemView itemView;
		// Only a fresh inflation looks up the children and stores the holder as the view's tag;
		// otherwise the holder comes back from the tag.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.comment_listview_item,
					null);
			itemView.circleImageView = (CircleImageView) convertView.findViewById(R.id.circleImageView1);
			itemView.name_textview = (TextView) convertView.findViewById(R.id.name_textview);
			itemView.ratingBar =  (RatingBar) convertView.findViewById(R.id.ratingBar);
			itemView.comment_textview = (TextView) convertView.findViewById(R.id.comment_textview);
			itemView.date_textview = (TextView) convertView.findViewById(R.id.date_textview);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		final ProductCommentsVo c = commentsVos.get(position);
		
		// Cancelling any pending load keeps an avatar still loading for the row's previous comment
		// from replacing the default logo.
		if(c.headimage == null || c.headimage.equals("")) {
			LogUtil.d("test", "logo null....");
			imageLoader.cancelDisplayTask(itemView.circleImageView);
			itemView.circleImageView.setImageResource(R.drawable.n_normal_logo);
		} else {
			imageLoader.displayImage(c.headimage, itemView.circleImageView,options);
		}
		// When remark_time is null the date is cleared, so a reused row does not show the earlier
		// row's date.
		if(c.remark_time != null) {
			itemView.date_textview.setText(DateUtil.getStringDate(Long.parseLong(c.remark_time)));
		} else {
			itemView.date_textview.setText("");
		}
		
		// A null or empty nickname gives an empty name, so a reused row does not keep the earlier
		// name.
		if(c.nickname == null || c.nickname.equals("")) {
			itemView.name_textview.setText("");
		} else {
			itemView.name_textview.setText(c.nickname);
		}
		itemView.comment_textview.setText(c.remark_content);
		// remark_start must be a decimal integer string; Integer.parseInt throws on null or
		// non-numeric text, and the value is used directly as the star count.
		itemView.ratingBar.setRating(Integer.parseInt(c.remark_start));
		itemView.circleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a comment with a non-empty avatar URL opens the popup; tapping the default
				// logo does nothing.
				if(c.headimage != null && !c.headimage.equals("")) {
					
					onLogoPopupClick(v, c.headimage);
				}
			}
		});
		return convertView;
	}
	// Shows the commenter's avatar in a full-screen popup.
	private void onLogoPopupClick(View v, String imgUrl) {
		// The popup layout is inflated afresh on each call, so each tap builds its own window and
		// views.
		View content_view =  mActivity.getLayoutInflater().inflate(R.layout.image_popup_dialog, null, false);
		
		popupWindow = new PopupWindow(ViewGroup.LayoutParams.FILL_PARENT,  
                ViewGroup.LayoutParams.FILL_PARENT);  
		popupWindow.setContentView(content_view);
		Button close_btn = (Button) content_view.findViewById(R.id.close_btn);
		PhotoView imageView = (PhotoView) content_view.findViewById(R.id.photo_imageview);
		
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				LogUtil.d("test", "photo click..");
			}
		});

        // Together, focusable, outside-touchable and a background drawable let a tap outside the
        // popup or the back key dismiss it; the transparent drawable keeps the rest of the screen
        // visible.
        popupWindow.setFocusable(true);  
        popupWindow.setTouchable(true);  
        popupWindow.setOutsideTouchable(true);  
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
        popupWindow.setBackgroundDrawable(dw);
        if(popupWindow.isShowing()) {
        	popupWindow.dismiss();
        } else {
        	// The image loads asynchronously into the PhotoView while the full-size popup is shown
        	// anchored to the tapped view's window.
        	imageLoader.displayImage(imgUrl, imageView);
        	popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
	}

}
