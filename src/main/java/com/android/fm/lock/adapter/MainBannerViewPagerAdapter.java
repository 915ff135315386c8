/*
 * Builds banner ViewPager pages. Each page scales a CacheVo image to the full screen width with a
 * proportional height. The same bitmap comes from the cache or, on a miss with the network up,
 * from a download. A detail button over the image is shown only when the CacheVo has a website;
 * tapping it opens WebActivity with a title and URL. Pages are built through the View-based
 * instantiateItem, which the support PagerAdapter's ViewGroup version delegates to. saveState
 * returns null and restoreState does nothing, so no pager state survives recreation.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.WebActivity;
import com.android.fm.lock.db.CacheVo;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import m.framework.utils.Utils;

public class MainBannerViewPagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	Activity mActivity;
	public List<CacheVo> ad_list = new ArrayList<CacheVo>();
	private ImageDownLoader mImageDownLoader;
	
	public List<CacheVo> getAd_list() {
		return ad_list;
	}

	public void setAd_list(List<CacheVo> ad_list) {
		this.ad_list = ad_list;
	}

	AdvertViewPagerAdatper.AdvertClickCallback clickCallback;
	
	public MainBannerViewPagerAdapter( Activity activity, AdvertViewPagerAdatper.AdvertClickCallback advertClickCallback){
		this.inflater = activity.getLayoutInflater(); 
		mActivity = activity; 
		mImageDownLoader = new ImageDownLoader(activity);
		this.clickCallback = advertClickCallback;
	}
	
	@Override
	public int getCount() {
		return ad_list.size();
	}

	/**
	 * Page removal happens here; the View-based overload below is left empty.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    ((ViewPager) container).removeView((View) object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(View view, int position) {
		View imageLayout = inflater.inflate(R.layout.banner_viewpager_item, (ViewGroup) view, false);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.view_pager_preview_imageview);

		ImageView view_detail_imgview = (ImageView) imageLayout.findViewById(R.id.view_detail_imgview);
		TextView view_detail_textview = (TextView) imageLayout.findViewById(R.id.view_detail_textview);
		
		// Declared final so the click listener and download callback can capture it.
		final CacheVo cacheVo = ad_list.get(position);
		imageView.setTag( cacheVo.img_url );
		
		Bitmap bitmap = mImageDownLoader.getBitmapCache( cacheVo.img_url );
		if( bitmap != null ){
			    int bwidth = bitmap.getWidth();
	            int bHeight = bitmap.getHeight();;
	            // 获取屏幕的宽高，及设置参数
	            int width = Utils.getScreenWidth(mActivity);
	            LogUtil.e("test", "width:" + width);
	            LogUtil.e("test", "bwidth:" + bwidth);
	            LogUtil.e("test", "bHeight:" + bHeight);
	            // 获取图片最终的高度值
	            int height = width * bHeight / bwidth;
	            
	            ViewGroup.LayoutParams para;  

	            para = new RelativeLayout.LayoutParams(width, height);  
	            para.height = height;  

			imageView.setImageBitmap(bitmap);
			imageView.setLayoutParams(para);
			
			// Giving the detail image the same size as the banner makes it cover the whole image
			// area.
			view_detail_imgview.setLayoutParams(para);
			
		}else{
			Log.d( "test",  position+"bitmap is null..." );
			// Offline, the page keeps an unsized, empty image until it is instantiated again.
			if( NetworkUtil.isNetworkAvailable( mActivity ) ){
				mImageDownLoader.loadImage( cacheVo.img_url, 480, 800, new ImageDownLoader.AsyncImageLoaderListener() {
					
					@Override
					public void onImageLoader(Bitmap bitmap) {
						// Repeats the cached-path sizing on the downloaded bitmap so both paths
						// lay out identically.
						if( imageView != null && bitmap != null ){
							  int bwidth = bitmap.getWidth();
					            int bHeight = bitmap.getHeight();;
					            // 获取屏幕的宽高，及设置参数
					            int width = Utils.getScreenWidth(mActivity);
					            LogUtil.e("test", "width:" + width);
					            LogUtil.e("test", "bwidth:" + bwidth);
					            LogUtil.e("test", "bHeight:" + bHeight);
					            // 获取图片最终的高度值
					            int height = width * bHeight / bwidth;
					            
					            ViewGroup.LayoutParams para;  

					            para = new RelativeLayout.LayoutParams(width, height);  
					            para.height = height;  

								imageView.setImageBitmap(bitmap);
								imageView.setLayoutParams(para);
								
								view_detail_imgview.setLayoutParams(para);
							
						}
					}
				});
			}
		}
		
		
		// The button is shown for any non-empty website, but the click test trims. A website of
		// only spaces therefore shows the button, and a tap takes the default title and URL
		// branch.
		if (cacheVo.website!=null&&!cacheVo.website.equals("")) {
			view_detail_imgview.setClickable(true);
			view_detail_imgview.setVisibility(View.VISIBLE);
			view_detail_textview.setVisibility(View.VISIBLE);
		}else{
			view_detail_textview.setVisibility(View.GONE);
			view_detail_imgview.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the button is GONE; in that state it cannot be
		// tapped.
		view_detail_imgview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cacheVo.website!=null&&!"".equals(cacheVo.website.trim())) {
					Intent intent = new Intent( mActivity,WebActivity.class);
					intent.putExtra("title", cacheVo.title);
					intent.putExtra("url", cacheVo.website);
					mActivity.startActivity(intent);
				}else{
					Intent intent = new Intent( mActivity,WebActivity.class);
					intent.putExtra("title", "示例欢迎您");
					intent.putExtra("url", "http://www.lockapp.example");
					mActivity.startActivity(intent);
				}
			}
		});

		
		// The page position is stored on the root layout, which is also the object returned to the
		// pager.
		imageLayout.setTag(position);
		((ViewGroup) view).addView(imageLayout, 0);
		
		return imageLayout;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null means the pager keeps no state for this adapter.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
