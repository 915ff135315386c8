/*
 * Shows advertisement images in a grid, one image view per AdvVo, stretched to the screen width
 * with the bitmap's aspect ratio kept. Each view first looks up ImageDownLoader's cache by
 * attach.path. On a miss with the network available, it loads the image asynchronously at 480x800,
 * and the callback applies the bitmap and size to the captured view.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.ImageDownLoader;
import com.android.fm.lock.util.NetworkUtil;
import com.android.fm.lock.vo.BonusResponseVo;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

import m.framework.utils.Utils;

public class AdvImgGridViewAdapter extends BaseAdapter{
	private Activity mActivity = null;
	private LayoutInflater inflater;
	AsyncHttpClient client = new AsyncHttpClient();
	List<BonusResponseVo.AdvVo> advVos = new ArrayList<BonusResponseVo.AdvVo>();
	private ImageDownLoader mImageDownLoader;
	
	public class ItemView{
		
	}
	
	

	public AdvImgGridViewAdapter(Activity activity) {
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
	public Object getItem(int arg0) {
		return advVos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; each call inflates a new ImageView, which the async callback
		// later fills.
		final ImageView imageView = (ImageView) inflater.inflate(R.layout.adv_img_grid_itemview, null, false);
		// The tag carries the image path of the ad this view was built for.
		imageView.setTag(advVos.get(position).attach.path);
		Bitmap bitmap = mImageDownLoader.getBitmapCache(advVos.get(position).attach.path);
		if (bitmap != null) {
			int bwidth = bitmap.getWidth();
			int bHeight = bitmap.getHeight();
			int width = Utils.getScreenWidth(mActivity);
			// Height follows the bitmap's aspect ratio, e.g. screen width 1080 and a 480x800
			// bitmap give 1080*800/480 = 1800. A zero-width bitmap would divide by zero.
			int height = width * bHeight / bwidth;
			ViewGroup.LayoutParams para = new AbsListView.LayoutParams(width,height);
			imageView.setImageBitmap(bitmap);
			imageView.setLayoutParams(para);
		} else {
			
			// With no network the view is returned empty and no load is attempted.
			if(NetworkUtil.isNetworkAvailable(mActivity)) {
			mImageDownLoader.loadImage(advVos.get(position).attach.path,
					480, 800,
					new ImageDownLoader.AsyncImageLoaderListener() {
						@Override
						public void onImageLoader(Bitmap bitmap) {
							if (imageView != null && bitmap != null) {
								int bwidth = bitmap.getWidth();
								int bHeight = bitmap.getHeight();
								int width = Utils.getScreenWidth(mActivity);
								int height = width * bHeight / bwidth;
								ViewGroup.LayoutParams para = new AbsListView.LayoutParams(width,height);
								para.height = height;
								imageView.setImageBitmap(bitmap);
								imageView.setLayoutParams(para);
							}
						}
					});
			}
		}
		
		return imageView;
	}
	
	/**
	 * Returns dp * (1.2 + density) rather than dp * density; for example 10 dp at density 2.0
	 * gives (int)(10 * 3.2) = 32.
	 */
	public int dp2px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * (1.2f + scale));
	}
	
}
