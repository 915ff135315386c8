/*
 * Pages through advertisement images, one zoomable PhotoView page per AdvVo. instantiateItem
 * inflates a page and shows the cached bitmap for attach.path, or starts an async load at 720x1280
 * when the network is available. It then inserts the page into the container and returns the page
 * itself as the key, which isViewFromObject matches by equals and destroyItem removes.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.fm.lock.R;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.NetworkUtil;
import com.android.fm.lock.vo.BonusResponseVo;
import com.android.fm.lock.widgets.photoview.PhotoView;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import m.framework.utils.Utils;

public class AdvImgPagerAdapter extends PagerAdapter{
	private Activity mActivity = null;
	private LayoutInflater inflater;
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * setAdvVos replaces this list without notifying the pager; getCount reads its size directly.
	 */
	List<BonusResponseVo.AdvVo> advVos = new ArrayList<BonusResponseVo.AdvVo>();
	private ImageDownLoader mImageDownLoader;

	public AdvImgPagerAdapter(Activity activity) {
		this.mActivity = activity;
		inflater = activity.getLayoutInflater();
		client.setConnectTimeout(100000);
		mImageDownLoader = new ImageDownLoader(activity);
	}

	public List<BonusResponseVo.AdvVo> getAdvVos() {
		return advVos;
	}



	public void setAdvVos(List<BonusResponseVo.AdvVo> advVos) {
		this.advVos = advVos;
	}

	@Override
	public int getCount() {
		return advVos.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is the page view itself, so equality with the view identifies it.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, and restoreState ignores its input, so page state is not kept across
		// recreation.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}

	

	/**
	 * This View-based overload does nothing; removal happens in the ViewGroup overload above.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {

	}

	// 加载图片资源
	@Override
	public Object instantiateItem(View view, final int position) {

		View imageLayout = inflater.inflate(R.layout.ad_view_pager_preview_item,
				(ViewGroup) view, false);
		final PhotoView imageView = (PhotoView) imageLayout
				.findViewById(R.id.view_pager_preview_imageview);
		// The tag carries the path of the ad this page shows.
		imageView.setTag(advVos.get(position).attach.path);
		Bitmap bitmap = mImageDownLoader.getBitmapCache(advVos.get(position).attach.path);
		if (bitmap != null) {
			int bwidth = bitmap.getWidth();
			int bHeight = bitmap.getHeight();
			int width = Utils.getScreenWidth(mActivity);
			int height = Utils.getScreenHeight(mActivity);
			// The screen height is overwritten by the aspect-ratio height, e.g. width 720 and a
			// 480x800 bitmap give 720*800/480 = 1200.
			height = width * bHeight / bwidth;
			FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(width,height);
			para.gravity = Gravity.CENTER;
			imageView.setImageBitmap(bitmap);
		} else {
			
			// The load runs only with the network available; otherwise the page is added with no
			// image.
			if(NetworkUtil.isNetworkAvailable(mActivity)) {
			mImageDownLoader.loadImage(advVos.get(position).attach.path,
					720, 1280,
					new ImageDownLoader.AsyncImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap) {
							if (imageView != null && bitmap != null) {
								int bwidth = bitmap.getWidth();
								int bHeight = bitmap.getHeight();
								int height = Utils.getScreenHeight(mActivity);
								int width = Utils.getScreenWidth(mActivity);
								height = width * bHeight / bwidth;
								FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
										width,height);
								para.gravity = Gravity.CENTER;
								para.height = height;
								imageView.setImageBitmap(bitmap);// 设置imageView资源
							}
						}
					});
			}
		}
		// Each page is tagged with its position and inserted at index 0 of the container.
		imageLayout.setTag(position);
		((ViewGroup) view).addView(imageLayout,0);
		return imageLayout;
	}
	
	
}
