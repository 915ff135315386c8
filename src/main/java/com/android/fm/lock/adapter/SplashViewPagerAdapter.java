package com.android.fm.lock.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.fm.lock.R;

/**
 * Pager of the first-run guide pictures, one page per drawable.
 */
public class SplashViewPagerAdapter extends PagerAdapter{
	private LayoutInflater inflater;
	int[] images = new int[]{
			R.drawable.splash_guide1,
			R.drawable.splash_guide2,
			R.drawable.splash_guide3
	};

	public SplashViewPagerAdapter(Activity activity) {
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return images.length;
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
		ImageView imageView = (ImageView) inflater.inflate(R.layout.splash_item_viewpager, container, false);
		imageView.setImageResource(images[position]);
		((ViewPager) container).addView(imageView, 0);
		return imageView;
	}

}
