package com.android.fm.lock;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.adapter.LockViewPagerAdatper;
import com.android.fm.lock.model.WeatherResponseModel;
import com.android.fm.lock.widgets.DateFontTextView;
import com.android.fm.lock.widgets.FontTextView;
import com.android.fm.lock.widgets.MarqueeTextView;
import com.fima.glowpadview.GlowPadView;
import com.loopj.android.http.AsyncHttpClient;
import com.pulltorefresh.pullableview.PullToRefreshViewPager;

public class LockActivity extends FragmentActivity {

	private GlowPadView mGlowPadView;
	Handler handler;
	public static final int OPTION_SHOP = 1;
	public static final int OPTION_WEB = 2;
	/**
	 * Static, so one client and its timeout are shared by all instances of this activity.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	Context mContext;
	ImageView arrow_down_imageview;
	FontTextView date_textview;
	DateFontTextView time_hour_textview;

	MarqueeTextView news_textview;
	ImageView arrow_up_imageview;
	TextView animation_textview;

	LockViewPagerAdatper lockViewPagerAdatper;

	WeatherResponseModel weatherResponseModel;

	ViewPager viewPager;

	static {
		// The shared static client gets a 40 second timeout once, when the class loads, so every
		// request made through it from any instance uses that limit.
		client.setTimeout(40 * 1000); // 设置链接超时
	}

	PullToRefreshViewPager pager;

}
