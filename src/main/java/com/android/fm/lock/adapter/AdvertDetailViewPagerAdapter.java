package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.fm.lock.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pager of detail images given as URLs; a click on a page reports its position to the callback.
 */
public class AdvertDetailViewPagerAdapter extends PagerAdapter{
	private LayoutInflater inflater;
	DisplayImageOptions options;
	String[] imgs = new String[0];
	Activity mActivity;
	AdvertViewPagerAdatper.AdvertClickCallback advertClickCallback;

	public AdvertDetailViewPagerAdapter(Activity activity,AdvertViewPagerAdatper.AdvertClickCallback advertClickCallback) {
		inflater = activity.getLayoutInflater();
		mActivity = activity;
		this.advertClickCallback = advertClickCallback;
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnFail(R.drawable.normal_loading)
			.showImageOnLoading(R.drawable.normal_loading)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	public String[] getImgs() {
		return imgs;
	}

	/**
	 * Replaces the images and notifies the pager.
	 */
	public void setImgs(String[] imgs) {
		this.imgs = imgs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * Pages are rebuilt on notifyDataSetChanged, so a new image set replaces the shown one.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageLayout = inflater.inflate(R.layout.n_advert_item_viewpager, container, false);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.adv_item_imageview);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				advertClickCallback.advdertClick(position);
			}
		});
		ImageLoader.getInstance().displayImage(imgs[position], imageView, options);
		((ViewPager) container).addView(imageLayout, 0);
		return imageLayout;
	}

}
