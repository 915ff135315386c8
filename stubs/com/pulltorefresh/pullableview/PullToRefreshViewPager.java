// Stand-in for the pullableview library's PullToRefreshViewPager: a ViewPager to put inside a
// PullToRefreshLayout, which pulls it like any content that does not scroll vertically.
package com.pulltorefresh.pullableview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PullToRefreshViewPager extends ViewPager {

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
