/*
 * Supplies ViewPager pages, one per cached short news item, each showing the item's title after a
 * bold, enlarged prefix. Tapping a page's text reports that page's position to the
 * ShortNewsCallback passed to the constructor. Pages are created in instantiateItem and removed in
 * destroyItem, with the inflated layout itself serving as the page key.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.db.CacheVo;

import java.util.ArrayList;
import java.util.List;

public class NewsViewPagerAdatper extends PagerAdapter {
	
	List<CacheVo> shortNewsVos = new ArrayList<CacheVo>();	
	private LayoutInflater inflater;
	Activity mActivity;
	ShortNewsCallback newsCallback;

	public NewsViewPagerAdatper(Activity mActivity,ShortNewsCallback newsCallback) {
		this.inflater = mActivity.getLayoutInflater();
		this.mActivity = mActivity;
		this.newsCallback = newsCallback;
	}

	@Override
	public int getCount() {
		return shortNewsVos.size();
	}

	public List<CacheVo> getShortNewsVos() {
		return shortNewsVos;
	}

	/**
	 * Keeps the passed list by reference; getCount and instantiateItem read it directly.
	 */
	public void setShortNewsVos(List<CacheVo> shortNewsVos) {
		this.shortNewsVos = shortNewsVos;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page layout itself as its key object.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without attaching, then added at index 0 below; the returned layout is the key
		// that destroyItem later removes from the pager.
		View layout = inflater.inflate(R.layout.n_lockscreen_news_layout, container,false);
		TextView news_textview = (TextView) layout.findViewById(R.id.news_textview);
		// The string is parsed as HTML so the prefix renders enlarged; the title is appended as it
		// stands, so any markup inside it is parsed as well.
		news_textview.setText(Html
						.fromHtml("<big><font  style='bold'>一句话新闻："+ "</font></big>"+ shortNewsVos.get(position).title));
		
		news_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the position is passed; the receiver must map it to an item in its own
				// data.
				newsCallback.shortNewsDetail(position);
			}
		});
		((ViewPager) container).addView(layout, 0);
		return layout;
	}

	 public interface ShortNewsCallback{
	    	public void shortNewsDetail(int position);
	    }
}
