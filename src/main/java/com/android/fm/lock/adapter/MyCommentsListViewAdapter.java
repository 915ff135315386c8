/*
 * Shows the user's product comments, one row each with the product cover, product name, comment
 * text, star rating and date. Rows are recycled through an ItemView kept in the row's tag, the
 * list is replaced with setCommentsVos, and image loading uses options built once in the
 * constructor.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.DateUtil;
import com.android.fm.lock.vo.CommentsVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyCommentsListViewAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private LayoutInflater inflater;
	ImageLoader imageLoader = ImageLoader.getInstance();
	PopupWindow popupWindow;
	List<CommentsVo> commentsVos = new ArrayList<CommentsVo>();

	public MyCommentsListViewAdapter(Activity activity) {
		this.mActivity = activity;
		inflater = mActivity.getLayoutInflater();
		// Assigns the field declared below the constructor; it has no initializer, so this value
		// is the one getView uses.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.normal_loading)
				.showStubImage(R.drawable.normal_loading)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	DisplayImageOptions options;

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
		// Returns the boxed position rather than the comment; callers read
		// getCommentsVos().get(position) for the data.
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
			convertView = inflater.inflate(
					R.layout.my_comment_listview_item, null);
			itemView.circleImageView = (ImageView) convertView.findViewById(R.id.circleImageView1);
			itemView.name_textview = (TextView) convertView.findViewById(R.id.name_textview);
			itemView.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			itemView.comment_textview = (TextView) convertView.findViewById(R.id.comment_textview);
			itemView.date_textview = (TextView) convertView.findViewById(R.id.date_textview);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		CommentsVo c = commentsVos.get(position);
        // remark_product and its product_content must be non-null. A null or empty cover cancels
        // any pending load for this recycled view, clears its drawable and shows the default logo
        // as background instead.
        if(c.remark_product.product_content.cover != null && !"".equals(c.remark_product.product_content.cover)){
            imageLoader.displayImage(c.remark_product.product_content.cover, itemView.circleImageView, options);
        } else {
            imageLoader.cancelDisplayTask(itemView.circleImageView);
            itemView.circleImageView.setImageDrawable(null);
            itemView.circleImageView.setBackgroundResource(R.drawable.n_normal_logo);
        }
		// When remark_time is null the date view is cleared.
		if(c.remark_time!=null){
			// remark_time is a numeric string handed to DateUtil.getStringDate as a long;
			// non-numeric text throws NumberFormatException.
			itemView.date_textview.setText(DateUtil.getStringDate(Long.parseLong(c.remark_time)));
		} else {
			itemView.date_textview.setText("");
		}
		itemView.name_textview.setText(c.remark_product.product_name);
		itemView.comment_textview.setText(c.remark_content);
		// remark_start must be a whole-number string, so "4" gives a rating of 4.0, while a
		// fractional string such as "4.5" throws from parseInt.
		itemView.ratingBar.setRating(Integer.parseInt(c.remark_start));
		return convertView;
	}

	public class ItemView {
		ImageView circleImageView;
		TextView name_textview;
		RatingBar ratingBar;
		TextView comment_textview;
		TextView date_textview;

	}
}
