/*
 * Shows advertisements as pages of a ViewPager, one image per AdvertVo, with taps reported back
 * through AdvertClickCallback. The caller supplies the list through setAdvertVos, and getCount
 * reads that same list. instantiateItem inflates a page, fetches the image URL through the shared
 * Universal Image Loader instance using the caching options built in the constructor, and adds the
 * page to the container. destroyItem removes that same view again.
 */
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
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.vo.AdvertVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdvertViewPagerAdatper extends PagerAdapter{
	DisplayImageOptions imageOptions;
	private LayoutInflater inflater;
	DisplayImageOptions options ;
	List<AdvertVo> advertVos = new ArrayList<AdvertVo>();
	Activity mActivity;
	private ImageDownLoader mImageDownLoader;
	/**
	 * Receives the index of a tapped page. It is stored once in the constructor and used by every
	 * page's click listener.
	 */
	AdvertClickCallback advertClickCallback;
	public interface AdvertClickCallback{
		public void advdertClick(int fragment);
	}
	public AdvertViewPagerAdatper(Activity activity,AdvertClickCallback advertClickCallback) {
		inflater = activity.getLayoutInflater();
		mActivity = activity;
		mImageDownLoader = new ImageDownLoader(activity);
		this.advertClickCallback=advertClickCallback;
		// Images are cached in memory and on disk. RGB_565 uses two bytes per pixel instead of the
		// four of ARGB_8888. The loading drawable appears while an image loads and also when
		// loading fails.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true) // 启用内存缓存
			.cacheOnDisc(true)
			.cacheOnDisk(true)// 启用外存缓存
			.showImageOnFail(R.drawable.normal_loading)
			.showStubImage(R.drawable.normal_loading)
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.build();
	}
	@Override
	public int getCount() {
		return advertVos.size();
	}
	public List<AdvertVo> getAdvertVos() {
		return advertVos;
	}
	public void setAdvertVos(List<AdvertVo> advertVos) {
		// Keeps the caller's list itself, so the page count follows whichever list was set last.
		this.advertVos = advertVos;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so a view matches only its
		// own key.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageLayout = inflater.inflate(R.layout.n_advert_item_viewpager, container, false);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.adv_item_imageview);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 // position is captured per page, so tapping the third page calls advdertClick(2).
			 advertClickCallback.advdertClick(position);
			}
		});
		final AdvertVo vo=advertVos.get(position);
		ImageLoader.getInstance().displayImage(vo.ad_images, imageView, options);
		((ViewPager) container).addView(imageLayout, 0);
		return imageLayout;
	}
	
	

}
