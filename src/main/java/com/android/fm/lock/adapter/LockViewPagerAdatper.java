/*
 * Serves lock-screen ViewPager pages, each a single ImageView showing one CacheVo's image.
 * instantiateItem first asks ImageDownLoader for a cached bitmap by img_url. On a cache miss it
 * starts a download, but only when the network is available. destroyItem removes the page and
 * evicts that URL from the downloader's LRU cache, so a page that is scrolled back to is fetched
 * again.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.fm.lock.R;
import com.android.fm.lock.db.CacheVo;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.NetworkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class LockViewPagerAdatper extends PagerAdapter {
	private LayoutInflater inflater;
	Activity mActivity;
	DisplayImageOptions imageOptions;
	List<CacheVo> advList = new ArrayList<CacheVo>();
	private ImageDownLoader mImageDownLoader;
	public LockViewPagerAdatper( Activity activity){
		this.inflater = activity.getLayoutInflater(); 
		mActivity = activity;
		mImageDownLoader = new ImageDownLoader( activity );
	}
	
	public List<CacheVo> getAdvList() {
		return advList;
	}

	public void setAdvList(List<CacheVo> advList) {
		this.advList = advList;
	}

	@Override
	public int getCount() {
		return advList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		((ViewPager) container).removeView(view);
		// Eviction uses the same img_url key as getBitmapCache. It looks the key up in advList at
		// destroy time, so the list must still hold this position.
		mImageDownLoader.lruCache.remove( advList.get(position).img_url );
		LogUtil.d("test", "lock imagview remove...");
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// Inflated with attachToRoot false because the view is added to the pager by hand at the
		// end.
		ImageView imageView = (ImageView)inflater.inflate( R.layout.lock_item_viewpager, view, false );
		CacheVo cacheVo = advList.get(position);
		// A null or blank URL leaves the inflated ImageView without an image.
		if( cacheVo.img_url != null && !cacheVo.img_url.trim().equals("") ){
			imageView.setTag(cacheVo.img_url);
			
			Bitmap bitmap = mImageDownLoader.getBitmapCache( cacheVo.img_url );
			if( bitmap != null ){
				imageView.setImageBitmap(bitmap);
			}else{
				Log.d( "test",  position+"bitmap is null..." );
				// With no network the page stays empty and nothing retries until the page is
				// instantiated again.
				if( NetworkUtil.isNetworkAvailable( mActivity ) ){
					// Passes 480 and 800 to loadImage; the listener fills the captured ImageView
					// once a bitmap arrives.
					mImageDownLoader.loadImage( cacheVo.img_url, 480, 800, new ImageDownLoader.AsyncImageLoaderListener() {
						
						@Override
						public void onImageLoader(Bitmap bitmap) {
							if( imageView != null && bitmap != null ){
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}
		view.addView(imageView, 0);
		// The ImageView itself is the page key, which is why isViewFromObject can compare by
		// equality.
		return imageView;
	}

}
