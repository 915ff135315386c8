package com.android.fm.lock.adapter;

import android.app.Activity;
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
 * Full-screen pager of zoomable product images, one page per URL.
 */
public class ProductDetailPreviewPagerAdapter extends PagerAdapter{
	private LayoutInflater inflater;
	DisplayImageOptions options;
	String[] strs = new String[0];

	public ProductDetailPreviewPagerAdapter(Activity activity) {
		inflater = activity.getLayoutInflater();
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnFail(R.drawable.normal_loading)
			.showImageOnLoading(R.drawable.normal_loading)
			.build();
	}

	public void setStrs(String[] strs) {
		this.strs = strs;
	}

	@Override
	public int getCount() {
		return strs.length;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = inflater.inflate(R.layout.ad_view_pager_preview_item, container, false);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.view_pager_preview_imageview);
		ImageLoader.getInstance().displayImage(strs[position], imageView, options);
		((ViewPager) container).addView(imageLayout, 0);
		return imageLayout;
	}

}
